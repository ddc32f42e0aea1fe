/* Stand-in for AppLovin MAX's MaxInterstitialAd: loads a placeholder, shows it on its own screen, started from its activity. */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.PlaceholderMax;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd {
    final String adUnitId;
    final Activity activity;
    final MaxAdFormat format;
    MaxAdListener listener;
    MaxAd loaded;

    /**
     * The sdk argument is ignored here.
     */
    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        this(adUnitId, activity, MaxAdFormat.INTERSTITIAL);
    }

    MaxInterstitialAd(String adUnitId, Activity activity, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /**
     * Extra parameters are dropped, unlike MAX.
     */
    public void setExtraParameter(String key, String value) {
    }

    public void loadAd() {
        PlaceholderMax.load(activity, adUnitId, format, new PlaceholderMax.Answer() {
            @Override
            public void onLoaded(MaxAd ad) {
                loaded = ad;
                if (listener != null) listener.onAdLoaded(ad);
            }

            @Override
            public void onFailed(MaxError error) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, error);
            }
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd() {
        MaxAd ad = loaded;
        if (ad == null) {
            if (listener != null) listener.onAdDisplayFailed(ad, new MaxError(-23, "Ad not ready"));
            return;
        }
        loaded = null;
        PlaceholderMax.showFullScreen(activity, () -> {
            onClosing(ad);
            if (listener != null) listener.onAdHidden(ad);
        });
        if (listener != null) listener.onAdDisplayed(ad);
        onDisplayed(ad);
    }

    void onDisplayed(MaxAd ad) {
    }

    void onClosing(MaxAd ad) {
    }

    public void destroy() {
        loaded = null;
        listener = null;
    }
}
