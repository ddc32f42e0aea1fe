/*
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics.AnalyticsConfig), which is not served
 * here: it keeps the channel the app reports under.
 */
package com.umeng.analytics;

public class AnalyticsConfig {

    private static String sChannel;

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static String getChannel() {
        return sChannel;
    }
}
