/* Callbacks of an interstitial ad to its host. */
package com.cydelor.ad.interstitial;

public interface InterstitialAdListener {
    void onAdShown();

    void onAdLoaded();

    void onAdFailed(String error);

    void onAdClicked();

    void onAdClosed();

    void onAdImpression();
}
