/*
 * Implements the analytics contract on top of MobclickAgent, with setup, debug and event calls
 * also mirrored to FlurryAgent, so each event is reported to both SDKs. Lifecycle and online
 * config go to MobclickAgent only.
 */
package com.melnetor.analytics;

import android.content.Context;

import com.melnetor.util.ConnectivityUtil;
import com.flurry.android.FlurryAgent;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

class UmengFlurryProvider implements AnalyticsProvider {

    @Override
    public void initialize(Context context) {
        // The channel name is obtained from ConnectivityUtil for this context and applied before
        // the other SDK setup calls run.
        AnalyticsConfig.setChannel(ConnectivityUtil.getChannel(context));
        MobclickAgent.setCheckDevice(false);
        FlurryAgent.init(context, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void updateOnlineConfig(Context context) {
        MobclickAgent.updateOnlineConfig(context);
    }

    @Override
    public void setDebugMode(Boolean debug) {
        MobclickAgent.setDebugMode(debug);
        FlurryAgent.setLogEnabled(debug);
    }

    /**
     * Intentionally empty: neither SDK receives an activity-created notification.
     */
    @Override
    public void onActivityCreate(Context context) {
    }

    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * The same name and parameter map go to both SDKs, so event names must suit both.
     */
    public void logEventWithParams(Context context, String event, Map<String, String> params) {
        MobclickAgent.onEvent(context, event, params);
        FlurryAgent.logEvent(event, params);
    }

    public void logEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
        FlurryAgent.logEvent(event);
    }
}
