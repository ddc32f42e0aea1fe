/*
 * Pairs a placement name with the listener that receives interstitial callbacks, and passes ad
 * type 0 to HeliumAd. LoadAdTask and ShowAdTask switch on that 0 and cast the ad back to this
 * class to reach its listener.
 */
package com.chartboost.heliumsdk.ad;

import androidx.annotation.NonNull;

/**
 * Helium's interstitial ad object.
 */
public class HeliumInterstitialAd extends HeliumAd {

    @NonNull
    public final HeliumInterstitialAdListener heliumInterstitialAdListener;

    /**
     * Constructor.
     *
     * @param placementName The ID for the ad placement chosen by the publisher to identify the intended source for an ad.
     * @param heliumInterstitialAdListener The listener object for all Helium interstitial ad callbacks.
     */
    public HeliumInterstitialAd(@NonNull String placementName, @NonNull HeliumInterstitialAdListener heliumInterstitialAdListener) {
        // ad type 0 is interstitial
        super(placementName, 0);
        this.heliumInterstitialAdListener = heliumInterstitialAdListener;
    }
}
