/*
 * Reports the load cycle of an ad: request, success, no fill and failure, each result with a
 * caller-supplied duration and, for no fill and failure, an error code. Request, success and
 * failure have ids at both levels, while no fill exists only at provider level.
 */
package com.ironsource.mediationsdk.adunit.events;

import static com.ironsource.mediationsdk.adunit.events.AdUnitEvents.*;

import java.util.HashMap;
import java.util.Map;

public class LoadEvents extends BaseEvents {

    public LoadEvents(AdUnitEventsWrapper wrapper) {
        super(wrapper);
    }

    public void reportLoadAd() {
        sendEvent(LOAD_AD);
    }

    public void reportLoadAdSuccess(long duration) {
        Map<String, Object> data = new HashMap<>();
        data.put("duration", duration);
        sendEvent(LOAD_AD_SUCCESS, data);
    }

    public void reportLoadAdNoFill(long duration, int errorCode) {
        Map<String, Object> data = new HashMap<>();
        data.put("duration", duration);
        data.put("errorCode", errorCode);
        sendEvent(LOAD_AD_NO_FILL, data);
    }

    public void reportLoadAdFailed(long duration, int errorCode, String description) {
        Map<String, Object> data = new HashMap<>();
        data.put("duration", duration);
        data.put("errorCode", errorCode);
        // Unlike auction failures, reason is added even when null or empty.
        data.put("reason", description);
        sendEvent(LOAD_AD_FAILED, data);
    }

}
