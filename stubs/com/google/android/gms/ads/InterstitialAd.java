/*
 * Stand-in for Google Mobile Ads' InterstitialAd: a loaded ad is shown by AdActivity as a plain
 * full-screen placeholder; closing it reports onAdClosed. The ad shows once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

public final class InterstitialAd {
    static InterstitialAd showing;

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The AdRequest is ignored in this stub, unlike Google Mobile Ads, which builds its ad request
     * from it; only the ad unit id and the network state decide the answer here.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        PlaceholderAds.request(context, adUnitId, new PlaceholderAds.Answer() {
            @Override
            public void onLoaded() {
                loading = false;
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onFailed(int errorCode) {
                loading = false;
                if (adListener != null) {
                    adListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public void show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("show must be called on the main UI thread.");
        }
        if (!loaded) {
            return;
        }
        loaded = false;
        showing = this;
        Intent intent = new Intent(context, AdActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    AdListener listener() {
        return adListener;
    }
}
