/*
 * Reports the show phase of an ad: show request, success, failure, open, click, close and capping.
 * Every report except session capping carries the placement name, and failures add an error code
 * and reason. Each call goes through the wrapper, which may drop it at the current level.
 */
package com.ironsource.mediationsdk.adunit.events;

import static com.ironsource.mediationsdk.adunit.events.AdUnitEvents.*;

import java.util.HashMap;
import java.util.Map;

public class ShowAdEvents extends BaseEvents {

    public ShowAdEvents(AdUnitEventsWrapper wrapper) {
        super(wrapper);
    }

    public void reportSessionCapped() {
        // No payload of its own, and only a provider id exists, so a mediation-level wrapper drops
        // it.
        sendEvent(SESSION_CAPPED);
    }

    public void reportShowAd(String placement) {
        Map<String, Object> data = new HashMap<>();
        data.put("placement", placement);
        sendEvent(SHOW_AD, data);
    }

    public void reportShowAdFailed(String placement, int errorCode, String description) {
        Map<String, Object> data = new HashMap<>();
        data.put("placement", placement);
        data.put("errorCode", errorCode);
        // Unlike auction failures, reason is put even when empty or null.
        data.put("reason", description);
        sendEvent(SHOW_AD_FAILED, data);
    }

    public void reportShowAdSuccess(String placement) {
        Map<String, Object> data = new HashMap<>();
        data.put("placement", placement);
        sendEvent(SHOW_AD_SUCCESS, data);
    }

    public void reportAdOpened(String placement) {
        Map<String, Object> data = new HashMap<>();
        data.put("placement", placement);
        sendEvent(AD_OPENED, data);
    }

    public void reportAdClicked(String placement) {
        Map<String, Object> data = new HashMap<>();
        data.put("placement", placement);
        sendEvent(AD_CLICKED, data);
    }

    public void reportAdClosed(String placement) {
        Map<String, Object> data = new HashMap<>();
        data.put("placement", placement);
        sendEvent(AD_CLOSED, data);
    }

    /**
     * Only a mediation id exists for this event, the reverse of session capping.
     */
    public void reportPlacementCapped(String placement) {
        Map<String, Object> data = new HashMap<>();
        data.put("placement", placement);
        sendEvent(PLACEMENT_CAPPED, data);
    }


}
