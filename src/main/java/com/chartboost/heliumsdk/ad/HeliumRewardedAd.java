/*
 * Pairs a placement name with the listener that receives rewarded callbacks, and passes ad type 1
 * to HeliumAd. The load and show tasks cast on that 1, and BidAdapterListener forwards rewards
 * only for ad type 1.
 */
package com.chartboost.heliumsdk.ad;

import androidx.annotation.NonNull;

/**
 * Helium's rewarded interstitial ad object.
 */
public class HeliumRewardedAd extends HeliumAd {

    @NonNull
    public final HeliumRewardedAdListener heliumRewardedAdListener;

    /**
     * Constructor.
     *
     * @param placementName The ID for the ad placement chosen by the publisher to identify the intended source for an ad.
     * @param heliumRewardedAdListener The listener object for all Helium rewarded interstitial ad callbacks.
     */
    public HeliumRewardedAd(@NonNull String placementName, @NonNull HeliumRewardedAdListener heliumRewardedAdListener) {
        // ad type 1 is rewarded
        super(placementName, 1);
        this.heliumRewardedAdListener = heliumRewardedAdListener;
    }
}
