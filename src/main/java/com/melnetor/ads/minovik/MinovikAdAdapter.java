/*
 * Ad callback adapter in which only onAdShown has an effect: it records a banner impression as two
 * analytics events through StatHelper, using the app context from AppConfig. All other callbacks
 * are empty, so load, error, click and close events are ignored.
 */
package com.melnetor.ads.minovik;

import com.melnetor.analytics.StatHelper;
import com.melnetor.selfie.AppConfig;
import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.utils.MinovikError;

public class MinovikAdAdapter {

    public void onAdLoadStart(String s) {
    }

    public void onAdPreload(String s) {
    }

    public void onAdPreloadFailed(String s, MinovikError minovikError) {
    }

    public void onAdRequest(String s) {
    }

    public void onAdLoadFailed(String s, MinovikError minovikError) {
    }

    public void onAdShowFailed(String s, MinovikError minovikError) {
    }

    public void onAdLoadedWithDuration(String s, long l) {
    }

    public void onAdEvent(MinovikAd minovikAd, String s) {
    }

    public void onAdShown(MinovikAd minovikAd) {
        // The same show is logged twice, once as the generic ad_show event with type banner and
        // once as the banner-specific ad_banner_show, so both counters rise together.
        StatHelper.onEventWithParam(AppConfig.getInstance().appContext, "ad_show", "type", "banner");
        StatHelper.onEvent(AppConfig.getInstance().appContext,"ad_banner_show");
    }

    public void onAdExpanded(MinovikAd minovikAd) {
    }

    public void onAdCollapsed(MinovikAd minovikAd) {
    }

    public void onAdImpression(MinovikAd ad) {

    }

    public void onAdRewarded(MinovikAd ad) {

    }

    public void onAdLoaded(String s) {
    }

    public void onAdError(MinovikAd minovikAd, MinovikError minovikError) {
    }

    public void onAdDismissed(MinovikAd ad) {

    }

    public void onAdClicked(MinovikAd ad) {

    }

    public void onAdClosed(MinovikAd ad) {

    }
}
