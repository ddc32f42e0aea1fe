/*
 * Reports auction requests and outcomes with their caller-measured duration, plus the waterfall
 * sent and received as text. All these events have only mediation ids, so a provider-level wrapper
 * sends none of them.
 */
package com.ironsource.mediationsdk.adunit.events;

import static com.ironsource.mediationsdk.adunit.events.AdUnitEvents.*;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AuctionEvents extends BaseEvents {

    public AuctionEvents(AdUnitEventsWrapper wrapper) {
        super(wrapper);
    }

    public void reportAuctionRequest() {
        sendEvent(AUCTION_REQUEST);
    }

    public void reportAuctionSuccess(long duration) {
        Map<String, Object> data = new HashMap<>();
        data.put("duration", duration);
        sendEvent(AUCTION_SUCCESS, data);
    }

    public void reportAuctionFailed(long duration, int errorCode, String reason) {
        Map<String, Object> data = new HashMap<>();
        data.put("duration", duration);
        data.put("errorCode", errorCode);
        // A null or empty reason is left out, leaving only duration and errorCode.
        if (!TextUtils.isEmpty(reason)) {
            data.put("reason", reason);
        }
        sendEvent(AUCTION_FAILED, data);
    }

    public void reportWaterfallRequest(String waterfall) {
        Map<String, Object> data = new HashMap<>();
        // The waterfall string goes under the generic key ext1, the same key the result report
        // uses.
        data.put("ext1", waterfall);
        sendEvent(AUCTION_REQUEST_WATERFALL, data);
    }

    public void reportWaterfallResult(String waterfall) {
        Map<String, Object> data = new HashMap<>();
        data.put("ext1", waterfall);
        sendEvent(AUCTION_RESULT_WATERFALL, data);
    }
}
