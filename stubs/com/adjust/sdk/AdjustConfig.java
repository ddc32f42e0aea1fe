/* Stand-in for Adjust's AdjustConfig: the app token, environment, log level and listeners. */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;
    final String environment;
    LogLevel logLevel = LogLevel.INFO;
    OnAttributionChangedListener attributionListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionListener = listener;
    }

    /**
     * This stub has an empty body, so the listener is dropped and never called; the Adjust SDK
     * keeps it and calls it after an event is tracked.
     */
    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener listener) {
    }

    public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener listener) {
    }

    public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener listener) {
    }

    public void setOnSessionTrackingFailedListener(OnSessionTrackingFailedListener listener) {
    }

    public interface OnAttributionChangedListener {
        void onAttributionChanged(AdjustAttribution attribution);
    }

    public interface OnEventTrackingSucceededListener {
        void onFinishedEventTrackingSucceeded(AdjustEventSuccess success);
    }

    public interface OnEventTrackingFailedListener {
        void onFinishedEventTrackingFailed(AdjustEventFailure failure);
    }

    public interface OnSessionTrackingSucceededListener {
        void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess success);
    }

    public interface OnSessionTrackingFailedListener {
        void onFinishedSessionTrackingFailed(AdjustSessionFailure failure);
    }
}
