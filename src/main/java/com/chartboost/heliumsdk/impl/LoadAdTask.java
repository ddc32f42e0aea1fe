/*
 * Starts a load for one HeliumAd on a worker thread. It finds or creates the placement's AdState
 * in the owner's shared map, optionally queues an attempt analytics event, then either refuses a
 * placement already in progress or marks it bidding. Cached bids matching the placement go to
 * AdLoader as a BidGroup together with a callback that starts an auction; with no matching cached
 * bids that callback runs at once. The auction uses the bid timeout for the ad type and the load
 * id stored on the state.
 */
package com.chartboost.heliumsdk.impl;

import androidx.annotation.NonNull;

import com.chartboost.heliumsdk.ad.HeliumAd;
import com.chartboost.heliumsdk.ad.HeliumAdError;
import com.chartboost.heliumsdk.ad.HeliumInterstitialAd;
import com.chartboost.heliumsdk.ad.HeliumRewardedAd;
import com.chartboost.heliumsdk.domain.Bid;
import com.chartboost.heliumsdk.proxies.BasePartnerProxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * A Runnable that starts a Bid/Load for a HeliumAd when executed.
 */
public class LoadAdTask implements Runnable {
    public final AdController owner;
    public final HeliumAd ad;

    /**
     * LoadAdTask Constructor. Establishes which HeliumAd will be loaded.
     */
    public LoadAdTask(@NonNull final AdController owner, @NonNull final HeliumAd ad) {
        this.owner = owner;
        this.ad = ad;
    }

    /**
     * When the Runnable is executed by a thread, the task will:
     * 1. Use the existing AdState of the placement, OR
     * 2. Create an AdState from the HeliumAd object
     * 3. Use the AdState to begin the Bid/Load process, either with the cached bids of the AdLoader or with an auction.
     */
    @Override
    public void run() {
        final int adType = ad.adType;
        final String placementName = ad.placementName;
        // Create an adIdentifier to lookup the AdState from the AdStates map.
        final AdIdentifier adIdentifier = new AdIdentifier(adType, placementName);
        // look up an existing ad state for this placement
        AdState adState = owner.adStates.states.get(adIdentifier);

        // If adState == null then create a new state from the ad object.
        if(adState == null) {
            // A state created here is not in the shared map yet; it is stored only if the load is
            // accepted below.
            adState = new AdState(ad);
        }

        // try to send analytics data for the `attempt`.
        if (SdkConfig.analyticsEnabled) {
            // the load id is the session id followed by the current time
            if (DeviceInfo.sessionId == null) {
                // Created lazily and kept in the static DeviceInfo field, so every later load in
                // the process shares it.
                DeviceInfo.sessionId = UUID.randomUUID().toString();
            }
            // Example: session id "s1" at time 12345 gives load id "s112345"; there is no
            // separator.
            String loadId = DeviceInfo.sessionId + System.currentTimeMillis();
            // Set only when analytics is on; otherwise the auction below gets whatever loadId the
            // state already carries.
            adState.loadId = loadId;

            TaskExecutor taskExecutor = owner.taskExecutor;
            String adTypeString;
            // Types 0 and 1 are the values set by the HeliumInterstitialAd and HeliumRewardedAd
            // constructors; any other type is reported as "unknown".
            switch (adType) {
                case 0:
                    adTypeString = "interstitial";
                    break;
                case 1:
                    adTypeString = "rewarded";
                    break;
                default:
                    adTypeString = "unknown";
            }

            String stateName;
            // These codes are the same integers tested below and in ShowAdTask, where 2 is
            // loading, 3 loaded and 4 show requested.
            switch (adState.state) {
                case 0:
                    stateName = "new";
                    break;
                case 1:
                    stateName = "bidding";
                    break;
                case 2:
                    stateName = "loading";
                    break;
                case 3:
                    stateName = "loaded";
                    break;
                case 4:
                    stateName = "show requested";
                    break;
                case 5:
                    stateName = "showing";
                    break;
                case 6:
                    stateName = "failed";
                    break;
                case 7:
                    stateName = "expired";
                    break;

                default:
                    stateName = "unknown";
                    break;
            }

            // The event's outcome is ignored, since SilentRequestCallback does nothing on success
            // or failure.
            HeliumRequest.RequestCallback requestCallback = new SilentRequestCallback(owner);
            AnalyticsEvent event = new AnalyticsEvent(
                    placementName,
                    adTypeString,
                    loadId,
                    stateName,
                    requestCallback);
            // Queued before the state check, so an attempt is recorded even for a load that is
            // then refused.
            taskExecutor.executor.execute(taskExecutor.new RequestRunnable(event));
        }

        // refuse to load if ad is already bidding (1), loading (2), loaded (3) or showing (5)
        if (!(adState.state == 2 ||
                adState.state == 3 ||
                adState.state == 1 ||
                adState.state == 5)) {
            // set ad state to bidding and put it back into the list.
            adState.state = 1;
            // Writing the state back lets a second LoadAdTask for the same placement see state 1
            // and be refused; any state other than 1, 2, 3 or 5, including new (0), show requested
            // (4), failed (6) and expired (7), lets a load start.
            owner.adStates.states.put(adState.adIdentifier, adState);

            final String loadId = adState.loadId;
            // bid timeout by ad type: 0 interstitial, 1 rewarded
            final int stateAdType = adState.adIdentifier.adType;
            // Example: type 1 uses rewardedBidTimeout, type 0 uses interstitialBidTimeout, and any
            // other type gets 0.
            final Integer timeout = stateAdType != 0
                    ? (stateAdType != 1 ? Integer.valueOf(0) : owner.rewardedBidTimeout)
                    : owner.interstitialBidTimeout;

            // Runs right away when no cached bids match; when some do, it is handed to the
            // BidGroup that AdLoader works on.
            final AdLoader.LoadCallback callback = new AdLoader.LoadCallback() {
                @Override
                public void onLoadComplete(@NonNull AdIdentifier adIdentifier) {
                    // refresh the bidder info of each partner proxy.
                    for (final String partnerProxyKey : owner.partnerController.proxies.keySet()) {
                        // Fetched again by key; a key whose proxy is null is skipped.
                        final BasePartnerProxy proxy = owner.partnerController.proxies.get(partnerProxyKey);
                        if (proxy != null) {
                            proxy.updateBidderInfo();
                        }
                    }
                    //start an auction given the ad identifier object.
                    final AuctionManager auctionManager = owner.auctionManager;
                    final AuctionCallback auctionCallback = new AuctionCallback(auctionManager, adIdentifier);
                    final PartnerController partnerController = auctionManager.partnerController;
                    // Only non-null proxies are passed to the auction request.
                    final ArrayList<BasePartnerProxy> proxies = new ArrayList<>();
                    for (Map.Entry<String, BasePartnerProxy> entry : partnerController.proxies.entrySet()) {
                        final BasePartnerProxy proxy = partnerController.proxies.get(entry.getKey());
                        if (proxy != null) {
                            proxies.add(proxy);
                        }
                    }
                    // loadId and timeout are captured when this task runs, not when the callback
                    // fires.
                    final AuctionRequest auctionRequest = new AuctionRequest(adIdentifier, loadId, timeout,
                            auctionCallback, proxies, auctionManager.auctionContext);
                    final TaskExecutor auctionExecutor = auctionManager.taskExecutor;
                    // The auction runs on the auction manager's executor, so onLoadComplete
                    // returns without waiting for it.
                    auctionExecutor.executor.execute(auctionExecutor.new RequestRunnable(auctionRequest));
                }
            };

            // load the cached bids of this ad identifier, or start an auction if there are none.
            final AdLoader adLoader = owner.adLoader;
            // A linear scan over all cached bids; only bids whose identifier equals this
            // placement's are kept.
            final ArrayList<Bid> matchingBids = new ArrayList<>();
            final Iterator<CachedBid> iterator = adLoader.cachedBids.iterator();
            while (iterator.hasNext()) {
                final Bid bid = iterator.next();
                if (bid.adIdentifier.equals(adIdentifier)) {
                    matchingBids.add(bid);
                }
            }
            if (matchingBids.isEmpty()) {
                // With nothing cached, the auction is started from this thread immediately.
                callback.onLoadComplete(adIdentifier);
            } else {
                final AdLoader.BidGroup bidGroup = adLoader.new BidGroup(adIdentifier, matchingBids, callback);
                // The group is placed in bidGroups before any of its tasks is queued.
                adLoader.bidGroups.put(adIdentifier, bidGroup);
                for (final Bid bid : matchingBids) {
                    // One LoadBidTask per matching bid, followed by a single BidGroupTask, all on
                    // AdLoader's executor.
                    adLoader.executor.execute(new LoadBidTask(adLoader, bid));
                }
                adLoader.executor.execute(new BidGroupTask(adLoader, bidGroup));
            }
        } else {
            // notify user ad is being loaded
            switch (ad.adType) {
                case 0:
                    final HeliumInterstitialAd interstitialAd =  (HeliumInterstitialAd)ad;
                    // A refused load is reported through didCache with code INTERNAL, and the
                    // existing state is left unchanged.
                    interstitialAd.heliumInterstitialAdListener.didCache(interstitialAd.placementName, new HeliumAdError("Interstitial Load Failed, placement is already loading", HeliumAdError.Code.INTERNAL));
                    break;
                case 1:
                    final HeliumRewardedAd rewardedAd = (HeliumRewardedAd)ad;
                    rewardedAd.heliumRewardedAdListener.didCache(rewardedAd.placementName, new HeliumAdError("Rewarded Load Failed, placement is already loading", HeliumAdError.Code.INTERNAL));
                    break;
                // Any other ad type is refused without a callback.
                default:
                    break;
            }
        }
    }
}
