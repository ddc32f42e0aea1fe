package com.minovik.sdk.mediation;

/**
 * What a network adapter reports about one splash unit; the loaded ad is a view or a native ad.
 */
public interface SplashAdCallback {
    void onSplashAdInitSuccess();

    void onSplashAdInitFailed(AdapterError error);

    void onSplashAdBidSuccess(String price);

    void onSplashAdBidFailed(AdapterError error);

    void onSplashAdLoadSuccess(Object ad, boolean available);

    void onSplashAdLoadSuccess(Object ad, double price, boolean available, String networkName);

    void onSplashAdLoadFailed(AdapterError error);

    void onSplashAdShowSuccess();

    void onSplashAdShowSuccess(double revenue, String networkName);

    void onSplashAdShowFailed(AdapterError error);

    void onSplashAdTick(long millisUntilFinished);

    void onSplashAdAdClicked();

    void onSplashAdDismissed();
}
