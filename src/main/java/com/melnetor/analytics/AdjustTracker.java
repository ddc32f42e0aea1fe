/*
 * Writes the key to the log under the tag AdjustTrack, then passes it to StatApi.trackAdjustEvent.
 */
package com.melnetor.analytics;

import com.melnetor.stat.StatApi;
import com.cydelor.common.utils.Logger;

public class AdjustTracker {
    public static void trackEvent(String adjustKey) {
        Logger.log("AdjustTrack", "key = " + adjustKey);
        StatApi.trackAdjustEvent(adjustKey);
    }
}
