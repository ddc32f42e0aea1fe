/*
 * Gives empty impression and click callbacks, so subclasses need to implement only the load
 * callbacks of BannerAdListener.
 */
package com.melnetor.ads;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.banner.BannerAdListener;

public abstract class SimpleBannerAdListener implements BannerAdListener {

    @Override
    public void onBannerAdImpression(MinovikAd adInfo) {

    }

    @Override
    public void onBannerAdClicked(MinovikAd adInfo) {

    }
}
