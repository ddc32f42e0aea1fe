/*
 * Callbacks for a native scene: loaded, or failed with the scene id, then impression and click for
 * the shown ad.
 */
package com.minovik.sdk.ad.nativead;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.utils.MinovikError;

public interface NativeAdListener extends AbstractAdListener {
    void onNativeAdLoaded(MinovikAd ad);

    void onNativeAdLoadFailed(String sceneId, MinovikError error);

    void onNativeAdImpression(MinovikAd ad);

    void onNativeAdClicked(MinovikAd ad);
}
