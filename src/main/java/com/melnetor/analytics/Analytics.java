/*
 * Static front end that forwards the app's analytics calls to one AnalyticsProvider instance,
 * created once when the class loads. Every entry point fetches the provider through getProvider
 * and skips the call if it is null. Initialize and the activity lifecycle calls also skip a null
 * Context or Activity. The event and config calls pass their Context through unchecked. Setup of
 * the underlying services happens in initialize, but nothing here forces it to run before logging.
 */
package com.melnetor.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class Analytics {
    private static final AnalyticsProvider provider = new UmengFlurryProvider();

    /**
     * The field is final and assigned at class load, so this never returns null with the current
     * field, and the null checks in the callers never skip.
     */
    private static AnalyticsProvider getProvider() {
        return provider;
    }

    public static void initialize(Context context) {
        AnalyticsProvider provider = getProvider();
        if (provider != null && context != null)
            provider.initialize(context);
    }

    public static void setDebugMode(Boolean debug) {
        AnalyticsProvider provider = getProvider();
        if (provider != null)
            provider.setDebugMode(debug);
    }

    /**
     * The Activity is handed on as a plain Context, because the provider interface only takes
     * Context.
     */
    public static void onActivityCreate(Activity activity) {
        AnalyticsProvider provider = getProvider();
        if (provider != null && activity != null)
            provider.onActivityCreate(activity);
    }

    public static void onActivityPause(Activity activity) {
        AnalyticsProvider provider = getProvider();
        if (provider != null && activity != null)
            provider.onPause(activity);
    }

    public static void onActivityResume(Activity activity) {
        AnalyticsProvider provider = getProvider();
        if (provider != null && activity != null)
            provider.onResume(activity);
    }

    public static void logEvent(Context context, String event) {
        AnalyticsProvider provider = getProvider();
        if (provider != null)
            provider.logEvent(context, event);
    }

    public static void logEventWithParams(Context context, String event, Map<String, String> params) {
        AnalyticsProvider provider = getProvider();
        if (provider != null)
            provider.logEventWithParams(context, event, params);
    }

    public static void updateOnlineConfig(Context context) {
        AnalyticsProvider provider = getProvider();
        if (provider != null)
            provider.updateOnlineConfig(context);
    }
}
