/*
 * Shows a previously loaded ad for one HeliumAd on a worker thread. It checks the placement's
 * AdState, marks it show requested (4), then finds the partner proxy for the state's active bid
 * and calls show only after the proxy exists, supports the ad type and reports ready. Early
 * failures go to the ad's own listener; later ones go through the partner controller's listener.
 */
package com.chartboost.heliumsdk.impl;

import androidx.annotation.NonNull;

import com.chartboost.heliumsdk.ad.HeliumAd;
import com.chartboost.heliumsdk.ad.HeliumAdError;
import com.chartboost.heliumsdk.ad.HeliumInterstitialAd;
import com.chartboost.heliumsdk.ad.HeliumRewardedAd;
import com.chartboost.heliumsdk.domain.Bid;
import com.chartboost.heliumsdk.proxies.BasePartnerProxy;

/**
 * A Runnable that executes a Show() for a {@link HeliumAd} when executed.
 */
public class ShowAdTask implements Runnable {
    public final AdController owner;
    public final HeliumAd ad;

    /**
     * ShowAdTask Constructor. Establishes which HeliumAd will be shown.
     */
    public ShowAdTask(@NonNull final AdController owner, @NonNull final HeliumAd ad) {
        this.owner = owner;
        this.ad = ad;
    }

    /**
     * When the Runnable is executed by a thread, the task will:
     * 1. Retrieve the AdState
     * 2. If AdState is loaded or loading, dial show() to the network partner using the bid
     */
    @Override
    public void run() {
        // load the ad state
        AdIdentifier adIdentifier = new AdIdentifier(ad.adType, ad.placementName);
        // Built from the same type and placement pair LoadAdTask uses to store the state, so both
        // tasks see one entry per ad type and placement.
        final AdState adState = owner.adStates.states.get(adIdentifier);

        // if we dont have a loaded (3) or loading (2) ad state for this placement then notify the user something has gone wrong an exit.
        if (adState == null || (adState.state != 3 && adState.state != 2)) {
            // Only loaded (3) or loading (2) may proceed; ad types other than 0 and 1 fail here
            // without any callback.
            switch (ad.adType) {
                case 0:
                    final HeliumInterstitialAd interstitialAd =  (HeliumInterstitialAd)ad;
                    interstitialAd.heliumInterstitialAdListener.didShow(interstitialAd.placementName, new HeliumAdError("Interstitial Show Failed, lost reference to ad", HeliumAdError.Code.INTERNAL));
                    break;
                case 1:
                    final HeliumRewardedAd rewardedAd = (HeliumRewardedAd)ad;
                    rewardedAd.heliumRewardedAdListener.didShow(rewardedAd.placementName, new HeliumAdError("Rewarded Show Failed, lost reference to ad", HeliumAdError.Code.INTERNAL));
                    break;
            }
            return;
        }

        // set the ad state to show requested (4)
        owner.adStates.setState(adIdentifier, 4);

        // get the bid that should have been loaded and look up the instance of the partner that loaded it
        final Bid bid = adState.bidHolder.getActiveBid();
        // State 4 is already set when any of the following checks fails. The bid's partnerName,
        // the response's "seat" value, is the key into the proxies map.
        final BasePartnerProxy proxie = owner.partnerController.proxies.get(bid.partnerName);

        // if the proxy instance does not exist then notify the user and exit.
        if(proxie == null) {
            //AdController's listener will set the ad state.
            owner.partnerController.listener.
                    onPartnerProxyShowedAd(bid.adIdentifier, new HeliumAdError("PartnerController failure, partner proxy is null", HeliumAdError.Code.INTERNAL));
            return;
        }

        // Example: a rewarded bid (type 1) on a proxy whose set holds only 0 fails with
        // AD_TYPE_NOT_SUPPORTED.
        if (!proxie.supportedAdTypes.contains(bid.adIdentifier.adType)) {
            //AdController's listener will set the ad state.
            owner.partnerController.listener.
                    onPartnerProxyShowedAd(bid.adIdentifier, new HeliumAdError("PartnerController failure, wrong ad type", HeliumAdError.Code.AD_TYPE_NOT_SUPPORTED));
            return;
        }

        // check to make sure the partner is ready to show.
        if(!proxie.isReady()) {
            //AdController's listener will set the ad state.
            owner.partnerController.listener.
                    onPartnerProxyShowedAd(bid.adIdentifier, new HeliumAdError("PartnerController failure, partner proxy is not ready", HeliumAdError.Code.PARTNER_ERROR));
            return;
        }

        // dial show
        proxie.show(bid);
    }
}
