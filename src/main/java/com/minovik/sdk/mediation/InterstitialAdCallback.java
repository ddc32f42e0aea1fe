/*
 * Events a network adapter sends up for one interstitial unit, across its life from network start,
 * bid and load to show, click and close. Each failure carries an AdapterError.
 */
package com.minovik.sdk.mediation;

/**
 * What a network adapter reports about one interstitial unit.
 */
public interface InterstitialAdCallback {
    void onInterstitialAdInitSuccess();

    void onInterstitialAdInitFailed(AdapterError error);

    void onInterstitialBidSuccess(String price);

    void onInterstitialBidFailed(AdapterError error);

    void onInterstitialAdLoadSuccess(boolean available, String networkName);

    /**
     * The price form adds the bid to the load result. The revenue form of show success adds what
     * the impression earned and the network's name.
     */
    void onInterstitialAdLoadSuccess(double price, boolean available, String networkName);

    void onInterstitialAdLoadFailed(AdapterError error);

    void onInterstitialAdShowSuccess();

    void onInterstitialAdShowSuccess(double revenue, String networkName);

    void onInterstitialAdShowFailed(AdapterError error);

    void onInterstitialAdClicked();

    void onInterstitialAdClosed();
}
