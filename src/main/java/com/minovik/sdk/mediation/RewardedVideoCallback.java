/*
 * Events a network adapter sends up for one rewarded video unit, from network start, bid and load
 * through show, playback start and end, reward, click and close. Each failure carries an
 * AdapterError.
 */
package com.minovik.sdk.mediation;

/**
 * What a network adapter reports about one rewarded video unit.
 */
public interface RewardedVideoCallback {
    void onRewardedVideoInitSuccess();

    void onRewardedVideoInitFailed(AdapterError error);

    void onRewardedVideoAdBidSuccess(String price);

    void onRewardedVideoAdBidFailed(AdapterError error);

    void onRewardedVideoLoadSuccess(boolean available, String networkName);

    void onRewardedVideoLoadSuccess(double price, boolean available, String networkName);

    void onRewardedVideoLoadFailed(AdapterError error);

    void onRewardedVideoAdShowSuccess();

    /**
     * This overload adds the impression's revenue and the network's name to the plain show-success
     * event.
     */
    void onRewardedVideoAdShowSuccess(double revenue, String networkName);

    void onRewardedVideoAdShowFailed(AdapterError error);

    void onRewardedVideoAdStarted();

    void onRewardedVideoAdEnded();

    void onRewardedVideoAdRewarded();

    void onRewardedVideoAdClicked();

    void onRewardedVideoAdClosed();
}
