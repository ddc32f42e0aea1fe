/*
 * Adds the WebView-specific calls to the broadcaster. registerAdView and updateAdView go through
 * the inherited dispatch, so each one reaches every WebViewViewabilityTracker in list order, just
 * like the obstruction and tracking calls.
 */
package com.smaato.sdk.core.analytics;

import android.webkit.WebView;

import java.util.List;

final class WebViewBroadcastTracker
        extends BroadcastViewabilityTracker<WebViewViewabilityTracker>
        implements WebViewViewabilityTracker {

    WebViewBroadcastTracker(List<WebViewViewabilityTracker> trackers) {
        super(trackers);
    }

    private static void updateAdViewOn(WebView webView, WebViewViewabilityTracker tracker) {
        tracker.updateAdView(webView);
    }

    private static void registerAdViewOn(WebView webView, WebViewViewabilityTracker tracker) {
        tracker.registerAdView(webView);
    }

    @Override
    public final void registerAdView(WebView webView) {
        // The WebView is captured in the lambda and passed to each tracker when the task runs.
        dispatch(tracker -> registerAdViewOn(webView, tracker));
    }

    @Override
    public final void updateAdView(WebView webView) {
        dispatch(tracker -> updateAdViewOn(webView, tracker));
    }

}
