package com.melnetor.analytics;

import android.content.Context;

import com.melnetor.stat.StatApi;

/**
 * Brings the stats' online settings up to date; screens call it as they come to the front.
 */
public class StatInitializer {

    public static void init(Context context) {
        Analytics.updateOnlineConfig(context);
        StatApi.updateOnlineConfig(context);
    }
}
