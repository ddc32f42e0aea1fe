/*
 * Callbacks for a banner scene: the load result, with the scene id on failure, then impression and
 * click for the loaded ad.
 */
package com.minovik.sdk.ad.banner;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.utils.MinovikError;

public interface BannerAdListener extends AbstractAdListener {
    void onBannerAdLoaded(MinovikAd ad);

    void onBannerAdLoadFailed(String sceneId, MinovikError error);

    void onBannerAdImpression(MinovikAd ad);

    void onBannerAdClicked(MinovikAd ad);
}
