/*
 * Reports init start and end for an ad unit; both ids exist only at mediation level, so a
 * provider-level wrapper sends neither. The end event carries the duration supplied by the caller.
 */
package com.ironsource.mediationsdk.adunit.events;

import static com.ironsource.mediationsdk.adunit.events.AdUnitEvents.*;

import java.util.HashMap;
import java.util.Map;

public class InitEvents extends BaseEvents {

    public InitEvents(AdUnitEventsWrapper wrapper) {
        super(wrapper);
    }

    public void reportInitStarted() {
        sendEvent(INIT_STARTED);
    }

    public void reportInitEnded(long duration) {
        Map<String, Object> data = new HashMap<>();
        data.put("duration", duration);
        sendEvent(INIT_ENDED, data);
    }
}
