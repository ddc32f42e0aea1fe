/*
 * Runs a bidding round in which every bidding ad that is not yet pooled or loading is started. Bid
 * results are collected until all have come back, or until one second has passed since the first
 * winning bid. The highest bid is then loaded if it meets its own floor price and, when the pool
 * is full, beats the last ad in the pool. Load outcomes go through the base class lists; reset
 * clears the bid lists and cancels the timer.
 */
package app.ad.loader;

import app.ad.model.AdManager;
import app.ad.model.MediationAd;

import com.minovik.sdk.ad.AdPlanList;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.utils.AdLog;

import io.reactivex.disposables.Disposable;

import java.util.ListIterator;

public class BidingAdLoader<T extends MediationAd> extends AbsAdLoader<T> {

    // every bid that has returned, won or lost
    public final AdPlanList<T> failedBids = new AdPlanList<>();
    /**
     * Bids that won, a subset of failedBids.
     */
    public final AdPlanList<T> bidSuccessList = new AdPlanList<>();
    /**
     * The ads started this round; bidding is complete once failedBids holds all of them.
     */
    public AdPlanList<T> lastBidList;
    public Disposable bidTimer;

    public BidingAdLoader(AdManager<T> manager) {
        super(manager);
    }

    @Override
    public boolean startRound(String token){
        this.token = token;
        // filterAds builds a new list, so reset can clear lastBidList without touching
        // adManager.biddingAds.
        final AdPlanList<T> biddingList = filterAds(adManager.biddingAds);
        if (!biddingList.isEmpty()) {
            lastBidList = biddingList;
            for (T ad : biddingList) {
                AdLog.LogD("BidingAdLoader", "start bid Ad: " + adManager.placement.getId() + ", mediationId: " + ad.mediationId + ", UnitId = " + ad.unitId);
                // This call is logged as the start of the ad's bid.
                ad.showAd(adManager.getActivity());
            }
            return true;
        }
        return false;
    }

    @Override
    public void onAdBidFailed(MediationAd ad, AdapterError error) {
        AdLog.LogD("BidingAdLoader", "onAdBidFailed: " + ad.unitId + ", mediationId: " + ad.mediationId + ", Error: " + error.getMessage() + " PlacementId = " + adManager.placement.getId() + " floor price = " + ad.floorPrice);
        failedBids.add((T) ad);
        onAllBidsReturned();
    }

    @Override
    public void onAdBidSuccess(MediationAd ad) {
        AdLog.LogD("BidingAdLoader", "onAdBidSuccess: " + ad.unitId + ", mediationId: " + ad.mediationId
                + " PlacementId = " + adManager.placement.getId() + " price = " + ad.bidPrice + " floor price = " + ad.floorPrice);
        failedBids.add((T) ad);
        bidSuccessList.add((T) ad);
        // Starts the one-second wait only on the first win and only while other bids are still
        // out. Example: three ads bid and the first result is a win, so failedBids has 1 of 3 and
        // the timer starts. If that win were the last result, onAllBidsReturned alone would start
        // the load.
        if (bidSuccessList.size() == 1 && lastBidList != null && failedBids.size() < lastBidList.size()) {
            startBidTimer();
        }
        onAllBidsReturned();
    }

    public final void startBidTimer() {
        final long bidTimeInterval = 1000;
        bidTimer = delay(bidTimeInterval).subscribeOn(adManager.getWorkerScheduler())
                .subscribe(this::onTimerTick, this::onTimerError);
    }

    private void onTimerTick(Long tick) {
        AdLog.LogD("BidingAdLoader", "startTimer bidTimeInterval = 1000 success "
                + " PlacementId = " + adManager.placement.getId());
        loadBestBid();
    }

    private void onTimerError(Throwable throwable) {
        AdLog.LogD("BidingAdLoader", "startTimer bidTimeInterval = 1000 failed "
                + " PlacementId = " + adManager.placement.getId());
    }

    public final void onAllBidsReturned() {
        if (lastBidList == null || lastBidList.isEmpty()) {
            return;
        }
        // Once every started bid is back, the pending wait is cancelled and the best bid loads at
        // once.
        if (failedBids.containsAll(lastBidList)) {
            if (bidTimer != null && !bidTimer.isDisposed()) {
                bidTimer.dispose();
            }
            loadBestBid();
        }
    }

    public void loadBestBid() {
        if (!bidSuccessList.isEmpty()) {
            // Picks the highest bidPrice; on a tie the earlier ad is kept.
            T bestAd = null;
            double bestPrice = 0;
            for (T tempAd : bidSuccessList) {
                if (bestAd == null || tempAd.bidPrice > bestPrice) {
                    bestAd = tempAd;
                    bestPrice = tempAd.bidPrice;
                }
            }
            if (adManager.isPoolFull()) {
                T lastAd = null;
                // Walks to the end of the pool to get its last ad, which the winner must beat.
                ListIterator<T> itr = adManager.adPool.listIterator();
                while (itr.hasNext()) {
                    lastAd = itr.next();
                }
                // Example: with the last pooled ad at 0.50, a best bid of 0.80 with floor 0.60
                // loads, while a best bid of 0.40 does nothing and is not logged.
                if (bestPrice > lastAd.bidPrice) {
                    if (bestPrice >= bestAd.floorPrice) {
                        startLoad(bestAd, "biding");
                    } else {
                        AdLog.LogD("BidingAdLoader", "startLoadBid failed " + "PlacementId = " + adManager.placement.getId() + "AdPoolFull bidRevenue < preSetRevenue");
                    }
                }
            } else {
                if (bestPrice >= bestAd.floorPrice) {
                    startLoad(bestAd, "biding");
                } else {
                    AdLog.LogD("BidingAdLoader", "startLoadBid failed "
                            + "PlacementId = " + adManager.placement.getId()
                            + " bidRevenue < preSetRevenue");
                }
            }
        }
    }

    @Override
    public void reset() {
        failedAds.clear();
        failedBids.clear();
        bidSuccessList.clear();
        // lastBidList is emptied rather than set to null, so onAllBidsReturned returns early until
        // the next round sets it.
        if (lastBidList != null) {
            lastBidList.clear();
        }
        if (bidTimer != null && !bidTimer.isDisposed()) {
            bidTimer.dispose();
        }
    }
}
