/*
 * Controls for a rewarded interstitial scene: listeners, plus canShow to check before calling
 * showAd, which takes no container argument.
 */
package com.minovik.sdk.ad.rewardinterstitial;

import com.minovik.sdk.ad.SceneProxy;

public interface RewardInterstitialSceneProxy extends SceneProxy {
    void addListener(RewardInterstitialAdListener listener);

    void removeListener(RewardInterstitialAdListener listener);

    void setListener(RewardInterstitialAdListener listener);

    boolean canShow();

    void showAd();
}
