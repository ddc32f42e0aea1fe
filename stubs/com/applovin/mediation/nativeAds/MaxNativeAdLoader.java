/*
 * Stand-in for AppLovin MAX's MaxNativeAdLoader: loads a placeholder native ad, which is paid for
 * (revenue listener) once the view it is rendered into is on screen.
 */
package com.applovin.mediation.nativeAds;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.PlaceholderMax;
import com.applovin.sdk.AppLovinSdk;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Activity activity;
    private MaxAdRevenueListener revenueListener;
    private MaxNativeAdListener listener;

    /**
     * The sdk argument is ignored here.
     */
    public MaxNativeAdLoader(String adUnitId, AppLovinSdk sdk, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Extra parameters are dropped, unlike MAX.
     */
    public void setExtraParameter(String key, String value) {
    }

    public void loadAd() {
        PlaceholderMax.load(activity, adUnitId, MaxAdFormat.NATIVE, new PlaceholderMax.Answer() {
            @Override
            public void onLoaded(MaxAd ad) {
                if (listener != null) listener.onNativeAdLoaded(null, ad);
            }

            @Override
            public void onFailed(MaxError error) {
                if (listener != null) listener.onNativeAdLoadFailed(adUnitId, error);
            }
        });
    }

    public boolean render(MaxNativeAdView view, MaxAd ad) {
        view.render(() -> {
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
        return true;
    }

    /**
     * Frees nothing, whereas MAX releases the ad's resources here.
     */
    public void destroy(MaxAd ad) {
    }
}
