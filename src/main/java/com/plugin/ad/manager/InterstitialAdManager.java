/*
 * Loads and shows the plugin screens' ads through the app's ad managers: one interstitial (the
 * last one loaded) and native ads by unit id.
 */
package com.plugin.ad.manager;

import android.app.Activity;
import android.content.Context;

import com.cydelor.ad.nativead.NativeAdViewBinder;
import com.melnetor.ads.NativeAdManager;

public class InterstitialAdManager {
    private static final InterstitialAdManager instance = new InterstitialAdManager();

    private int interstitialId;

    public static InterstitialAdManager getInstance() {
        return instance;
    }

    /**
     * Loads the native ad of adId; with a binder it is bound into that layout, and callback hears
     * when it is shown there.
     */
    public void loadNativeAd(Context context, NativeAdViewBinder binder, final NativeAdCache.AdCallback callback, int adId) {
        if (adId == 0) {
            return;
        }
        if (!NativeAdManager.isLoaded(adId) || NativeAdManager.hasFailed(adId)) {
            NativeAdManager.load(context, adId);
        }
        if (binder != null) {
            NativeAdManager.bind(adId, binder.toSlot(), new NativeAdManager.NativeAdCallback() {
                @Override
                public void onBound() {
                    if (callback != null) {
                        callback.onAdReady();
                    }
                }

                @Override
                public void onClicked() {
                }
            });
        }
    }

    public void destroyNativeAd(int adId) {
        NativeAdManager.destroy(adId);
    }

    /**
     * Starts loading the interstitial of adId for the given activity.
     */
    public void loadInterstitialAd(Context context, int adId, boolean useTimer) {
        if (adId == 0 || !(context instanceof Activity)) {
            return;
        }
        interstitialId = adId;
        com.melnetor.ads.InterstitialAdManager.load((Activity) context, adId);
    }

    public boolean isInterstitialReady() {
        return interstitialId != 0
                && com.melnetor.ads.InterstitialAdManager.contains(interstitialId)
                && !com.melnetor.ads.InterstitialAdManager.hasFailed(interstitialId);
    }

    public void showInterstitial() {
        com.melnetor.ads.InterstitialAdManager.show(interstitialId);
    }
}
