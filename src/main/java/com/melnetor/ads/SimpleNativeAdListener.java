/*
 * No-op NativeAdListener base whose onNativeAdLoaded looks up the loaded ad's NativeAdInfo by
 * placement and passes both to onNativeAdReady, which subclasses override.
 */
package com.melnetor.ads;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.nativead.NativeAd;
import com.minovik.sdk.ad.nativead.NativeAdInfo;
import com.minovik.sdk.ad.nativead.NativeAdListener;
import com.minovik.sdk.utils.MinovikError;

public class SimpleNativeAdListener implements NativeAdListener {

    @Override
    public void onNativeAdLoadFailed(String unitId, MinovikError error) {

    }

    @Override
    public void onNativeAdClicked(MinovikAd adInfo) {

    }

    @Override
    public void onNativeAdImpression(MinovikAd adInfo) {

    }

    @Override
    public void onNativeAdLoaded(MinovikAd adInfo) {
        // A null adInfo is ignored, so onNativeAdReady is never called with a null ad.
        if (adInfo != null) {
            String placement = adInfo.getPlacement();
            NativeAdInfo info = NativeAd.getNativeAd(placement);
            this.onNativeAdReady(adInfo, info);
        }
    }

    public void onNativeAdReady(MinovikAd ad, NativeAdInfo info) {
    }
}
