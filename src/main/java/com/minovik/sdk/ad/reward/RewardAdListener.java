/*
 * Callbacks for a rewarded scene. They match the interstitial ones, but onUserRewarded reports the
 * grant where the interstitial has a click callback.
 */
package com.minovik.sdk.ad.reward;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.utils.MinovikError;

public interface RewardAdListener extends AbstractAdListener {
    void onAdLoaded(MinovikAd ad);

    void onAdLoadFailed(String sceneId, MinovikError error);

    void onAdDisplayed(MinovikAd ad);

    void onAdDisplayFailed(MinovikAd ad, MinovikError error);

    void onAdHidden(MinovikAd ad);

    void onUserRewarded(MinovikAd ad);
}
