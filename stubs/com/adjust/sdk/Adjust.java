/*
 * Stand-in for the Adjust SDK. There is no attribution service here: a started SDK reports the
 * install as organic (network "Organic") to the attribution listener, and tracked events are kept
 * in memory only.
 */
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    private static AdjustConfig config;
    private static final List<AdjustEvent> tracked = new ArrayList<>();
    private static boolean resumed;

    public static void onCreate(AdjustConfig adjustConfig) {
        boolean first = config == null;
        config = adjustConfig;
        if (first && adjustConfig.attributionListener != null) {
            AdjustAttribution attribution = new AdjustAttribution();
            attribution.network = "Organic";
            attribution.trackerName = "Organic";
            new Handler(Looper.getMainLooper()).post(() -> adjustConfig.attributionListener.onAttributionChanged(attribution));
        }
    }

    public static void trackEvent(AdjustEvent event) {
        tracked.add(event);
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    /** The device's Adjust id; none without the attribution service. */
    public static String getAdid() {
        return null;
    }
}
