/*
 * Contract for an analytics backend: setup, remote config refresh, debug logging, Context-based
 * lifecycle hooks and event logging with optional string parameters.
 */
package com.melnetor.analytics;

import android.content.Context;

import java.util.Map;

interface AnalyticsProvider {
    void initialize(Context context);
    void updateOnlineConfig(Context context);
    void setDebugMode(Boolean debug);
    void onActivityCreate(Context context);
    void onResume(Context context);
    void onPause(Context context);
    void logEvent(Context context, String event);
    void logEventWithParams(Context context, String event, Map<String, String> params);
}
