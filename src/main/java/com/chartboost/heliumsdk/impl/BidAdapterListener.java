/*
 * Wraps one bid so partner callbacks, which carry no bid, reach the proxy's listener with the
 * right bid or ad identifier. Load results also maintain the proxy's adsByBid map: a loaded ad is
 * stored under its bid, while a failure or a close removes entries. Load events report the bid
 * itself; impression, show, close, click and reward events report only the bid's ad identifier.
 */
package com.chartboost.heliumsdk.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chartboost.heliumsdk.ad.HeliumAdError;
import com.chartboost.heliumsdk.domain.Bid;
import com.chartboost.heliumsdk.proxies.BasePartnerProxy;

/**
 * This is a proxie for the listener for each BasePartnerProxy. This class is used
 * to ensure that AdLoader and other listeners are receiving the correct bid reference.
 */
public class BidAdapterListener implements BasePartnerProxy.PartnerAdapterAdListener {

    public final Bid bid;
    public final BasePartnerProxy proxy;

    public BidAdapterListener(@NonNull BasePartnerProxy proxy, @NonNull Bid bid) {
        this.proxy = proxy;
        this.bid = bid;
    }

    /**
     * Notify the Proxie listener that the the partner has LOADED an Ad.
     * The given partnerAd may be null if this event is a failure.
     */
    @Override
    public void onAdapterLoadedAd(@Nullable final Object partnerAd, @Nullable final HeliumAdError heliumError) {
        // A non-null error wins even if an ad object was also passed, and the bid's entry is
        // dropped after the listener hears of the failure.
        if (heliumError != null) {
            proxy.listener.onPartnerProxyLoadedAd(bid, heliumError);
            proxy.adsByBid.remove(bid);
        } else if (partnerAd == null) {
            // This should never happen we expect an error or an ad
            HeliumAdError error = new HeliumAdError("Interstitial onPartnerLoadedAdError", HeliumAdError.Code.PARTNER_ERROR);
            // Getting neither an ad nor an error is reported as a failure with code PARTNER_ERROR.
            proxy.listener.onPartnerProxyLoadedAd(bid, error);
            proxy.adsByBid.remove(bid);
        } else {
            // The ad is stored before the listener is told, so a listener that looks the bid up in
            // adsByBid on success finds it.
            proxy.adsByBid.put(bid, partnerAd);
            proxy.listener.onPartnerProxyLoadedAd(bid, null);
        }
    }

    /**
     * Notify the Proxie listener that the the partner has RECORDED an Impression.
     * If this event is a failure, the heliumError will be non-null.
     */
    @Override
    public void onAdapterRecordedImpression(@Nullable final Object unused, @Nullable final HeliumAdError heliumError) {
        proxy.listener.onPartnerProxyRecordedImpression(bid.adIdentifier, heliumError);
    }

    /**
     * Notify the Proxie listener that the the partner has SHOWED an Ad.
     * If this event is a failure, the heliumError will be non-null.
     */
    @Override
    public void onAdapterShowedAd(@Nullable final Object unused, @Nullable final HeliumAdError heliumError) {
        proxy.listener.onPartnerProxyShowedAd(bid.adIdentifier, heliumError);
    }

    /**
     * Notify the Proxie listener that the the partner has CLOSED an Ad,
     * and drop the loaded ads of this ad identifier.
     */
    @Override
    public void onAdapterClosedAd(@Nullable final Object unused, @Nullable final HeliumAdError heliumError) {
        // The partner's error is not forwarded; a close is always reported as success.
        proxy.listener.onPartnerProxyClosedAd(bid.adIdentifier, null);

        // Removes every loaded ad whose bid shares this placement's identifier, not only this
        // bid's.
        for (Bid bid : proxy.adsByBid.keySet()) {
            if (bid.adIdentifier.equals(this.bid.adIdentifier)) {
                proxy.adsByBid.remove(bid);
            }
        }
    }

    /**
     * Notify the Proxie listener that the the partner has CLICKED an Ad.
     */
    @Override
    public void onAdapterClickedAd(@Nullable final Object unused, @Nullable final HeliumAdError heliumError) {
        // The partner's error is ignored here as well.
        proxy.listener.onPartnerProxyClickedAd(bid.adIdentifier, null);
    }

    /**
     * Notify the Proxie listener that the the partner has REWARDED an Ad.
     * Only forwarded for rewarded ads (ad type 1).
     */
    @Override
    public void onAdapterRewardedAd(@Nullable final Object unused, @Nullable final String rewardLabel, @Nullable final HeliumAdError heliumError) {
        final AdIdentifier adIdentifier = bid.adIdentifier;
        // Reward events for any ad type other than 1 (rewarded) are dropped without notice.
        if (adIdentifier.adType == 1) {
            proxy.listener.onPartnerProxyRewarded(adIdentifier, rewardLabel, null);
        }
    }
}
