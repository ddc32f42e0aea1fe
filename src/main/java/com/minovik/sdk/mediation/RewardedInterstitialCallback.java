/*
 * Events a network adapter sends up for one rewarded interstitial unit, from network start, bid
 * and load through show, playback start and end, reward, click and close. Unlike the interstitial
 * and rewarded video callbacks, show success here has no revenue form.
 */
package com.minovik.sdk.mediation;

/**
 * What a network adapter reports about one rewarded interstitial unit.
 */
public interface RewardedInterstitialCallback {
    void onRewardedInterstitialInitSuccess();

    void onRewardedInterstitialInitFailed(AdapterError error);

    void onRewardedInterstitialAdBidSuccess(String price);

    void onRewardedInterstitialAdBidFailed(AdapterError error);

    void onRewardedInterstitialLoadSuccess(boolean available, String networkName);

    void onRewardedInterstitialLoadSuccess(double price, boolean available, String networkName);

    void onRewardedInterstitialLoadFailed(AdapterError error);

    void onRewardedInterstitialAdShowSuccess();

    void onRewardedInterstitialAdShowFailed(AdapterError error);

    void onRewardedInterstitialAdStarted();

    void onRewardedInterstitialAdEnded();

    void onRewardedInterstitialAdRewarded();

    void onRewardedInterstitialAdClicked();

    void onRewardedInterstitialAdClosed();
}
