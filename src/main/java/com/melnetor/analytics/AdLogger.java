/*
 * Reports ad display events through StatHelper.onEvent with the application context. Each event
 * name is the ad unit plus a fixed suffix, so unit "a1" gives "a1_rv_show".
 */
package com.melnetor.analytics;

import android.content.Context;

public class AdLogger extends StatHelper {

    public static void logRewardedShow(Context context, String adUnit) {
        onEvent(context.getApplicationContext(), adUnit + "_rv_show");
    }

    public static void logBannerShow(Context context, String adUnit) {
        onEvent(context.getApplicationContext(), adUnit + "_banner_show");
    }
}
