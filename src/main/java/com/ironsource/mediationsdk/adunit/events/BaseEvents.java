/*
 * Shared base for the event helper classes: both sendEvent forms forward to the owning wrapper,
 * and the one-argument form passes null so the wrapper builds an empty payload.
 */
package com.ironsource.mediationsdk.adunit.events;

import java.util.Map;

abstract class BaseEvents {

    private final AdUnitEventsWrapper wrapper;

    public BaseEvents(AdUnitEventsWrapper wrapper) {
        this.wrapper = wrapper;
    }

    protected void sendEvent(AdUnitEvents adUnitEvent) {
        sendEvent(adUnitEvent, null);
    }

    protected void sendEvent(AdUnitEvents adUnitEvent, Map<String, Object> data) {
        wrapper.sendEvent(adUnitEvent, data);
    }
}
