/*
 * Loads waterfall ads group by group. startRound queues the concurrent ads as one group, then the
 * serial ads in chunks of the placement's max concurrency, and starts the first group at once.
 * Each group gets ten seconds before the next starts, but once every ad in the current group has
 * finished, the next group is scheduled immediately. When a group step finds that an ad has
 * loaded, or that the queue is empty, the listener is told whether the round succeeded. Mediation
 * 10 ads go through a floor-price bid before loading, and each floor is used once per round.
 */
package app.ad.loader;

import app.ad.model.AdManager;
import app.ad.model.MediationAd;

import com.minovik.sdk.ad.AdPlanList;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.utils.AdLog;

import io.reactivex.disposables.Disposable;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WaterFallAdLoader<T extends MediationAd> extends AbsAdLoader<T> {
    /**
     * Wait before moving on when the current group has not yet all finished.
     */
    private static final long FLOW_INTERVAL_TIME = 10000L;

    public interface WaterFallListener {
        void onWaterFallFinished(boolean isSucceed, MediationAd ad);
    }

    public final QueueHolder queueHolder = new QueueHolder();
    public WaterFallListener listener;
    /**
     * The group last taken from the queue; loadNextIfReady checks it against failedAds.
     */
    public AdPlanList<T> currentGroup;
    /**
     * Floor price strings already sent this round, so two mediation-10 ads never bid at the same
     * pool price.
     */
    public Set<String> floorPriceSet = new HashSet<>();
    /**
     * Last ad that loaded this round; once it is set, the next group step reports success instead
     * of loading more.
     */
    public MediationAd winningAd;

    public WaterFallAdLoader(AdManager<T> manager) {
        super(manager);
    }

    public void scheduleNextGroup(long delay, final ConcurrentLinkedQueue<AdPlanList<T>> queue) {
        // The new timer replaces the stored one, so reset and loadNextIfReady cancel only the
        // latest.
        queueHolder.timerTask = delay(delay)
                .subscribe(tick -> loadNextGroup(queue, tick),
                        e -> onQueueError(e));
    }

    private void loadNextGroup(ConcurrentLinkedQueue<AdPlanList<T>> queue, Long tick) {
        // A load that finished since the last step ends the waterfall with success, and any queued
        // groups are left unloaded.
        if (winningAd != null) {
            if (listener != null) {
                listener.onWaterFallFinished(true, winningAd);
            }
            return;
        }
        // Taking the group from the queue also makes it the current group.
        final AdPlanList<T> list = currentGroup = queue.poll();
        if (list != null && list.size() > 0) {
            AdLog.LogD("WaterFallAdLoader", "waterFallLoad PlacementId = " + adManager.placement.getId() + " Group size = " + (queue.size() + 1));
            for (final T ad : currentGroup) {
                startLoad(ad, null);
            }
            // The next step is queued for ten seconds later whether or not this group finishes,
            // and loadNextIfReady may run it sooner.
            scheduleNextGroup(FLOW_INTERVAL_TIME, queue);
        } else if (listener != null) {
            listener.onWaterFallFinished(false, null);
        }
    }

    private void onQueueError(Throwable throwable) {
        AdLog.LogE("WaterFallAdLoader", "waterFallLoad error = " + throwable + " PlacementId = " + adManager.placement.getId());
    }


    @Override
    public boolean startRound(String token) {
        this.token = token;
        // A new queue for each round, so a queue that reset cleared and set to null is never
        // reused.
        queueHolder.groupQueue = new ConcurrentLinkedQueue<>();
        final ConcurrentLinkedQueue<AdPlanList<T>> queue = queueHolder.groupQueue;
        final AdPlanList<T> concurrencyList = filterAds(adManager.concurrentAds);
        if (!concurrencyList.isEmpty()) {
            queue.add(concurrencyList);
        }

        AdLog.LogD("WaterFallAdLoader", "initWaterFallQueue PlacementId = " + adManager.placement.getId()
                + ", ConcurrencyList size = "
                + adManager.concurrentAds.size()+ ", Need to load ConcurrencyList size: "
                + concurrencyList.size());

        final AdPlanList<T> normalList = filterAds(adManager.serialAds);

        AdPlanList<T> tempGroup = new AdPlanList<>();
        for (T ad : normalList) {
            tempGroup.addAd(ad);
            // Example: five serial ads with max concurrency 2 give groups of 2, 2 and 1. A limit
            // of 0 or less never matches, so all serial ads form one group.
            if (tempGroup.size() == adManager.placement.getMaxConcurrent()) {
                queue.add(tempGroup);
                tempGroup = new AdPlanList<>();
            }
        }
        if (tempGroup.size() > 0) {
            queue.add(tempGroup);
        }
        AdLog.LogD("WaterFallAdLoader", "initWaterFallQueue PlacementId = " + adManager.placement.getId()
                + ", NormalList size = "+ adManager.serialAds.size()+ ", Need to load NormalList size:"
                + normalList.size() + ", Normal concurrent = " + adManager.placement.getMaxConcurrent());
        // With nothing to load, the empty queue is still polled after ten seconds, which reports
        // failure unless an ad has loaded by then.
        if (queueHolder.groupQueue.isEmpty()) {
            scheduleNextGroup(FLOW_INTERVAL_TIME, queueHolder.groupQueue);
            return false;
        }
        scheduleNextGroup(0, queueHolder.groupQueue);
        return true;
    }

    @Override
    public void onAdLoadFailed(MediationAd ad, AdapterError error) {
        super.onAdLoadFailed(ad, error);
        loadNextIfReady();
    }

    @Override
    public void markAdFinished(MediationAd ad) {
        super.markAdFinished(ad);
        // Recording the winner before the check lets the immediately scheduled step report
        // success.
        this.winningAd = ad;
        loadNextIfReady();
    }

    @Override
    public void startLoad(T ad, final String tag) {
        String resolvedTag = tag == null ? (ad.index == 1 ? "concurrency" : "normal") : tag;
        AdLog.LogD("WaterFallAdLoader", "start load " + resolvedTag
                + " PlacementId = " + adManager.placement.getId()
                + ", mediationId = " + ad.mediationId
                + ", UnitId = " + ad.unitId
                + ", adLevel = " + ad.retryCount);
        if (!loadingAds.contains(ad)) {
            loadingAds.add(ad);
            // mediation 10 gets its floor price set before loading
            if (ad.mediationId == 10) {
                setFloorAndLoad(ad);
            } else {
                ad.startLoad(adManager.getActivity(), token);
            }
        } else {
            AdLog.LogD("WaterFallAdLoader", "cancel load instance is loading " + resolvedTag
                    + " PlacementId = " + adManager.placement.getId()
                    + ", channel = " + ad.mediationId
                    + ", UnitId = " + ad.unitId);
        }
    }

    @Override
    public void reset() {
        failedAds.clear();
        if (currentGroup != null) {
            // currentGroup was built in startRound, so clearing it leaves the manager's ad lists
            // alone and stops loadNextIfReady from matching it.
            currentGroup.clear();
        }
        if (queueHolder.timerTask != null && !queueHolder.timerTask.isDisposed()) {
            queueHolder.timerTask.dispose();
            queueHolder.timerTask = null;
        }
        if (queueHolder.groupQueue != null) {
            queueHolder.groupQueue.clear();
            queueHolder.groupQueue = null;
        }
        winningAd = null;
        // The listener is dropped here, so the manager sets it again after each startRound.
        listener = null;
        floorPriceSet.clear();
    }

    public final void setFloorAndLoad(T ad) {
        AdLog.LogD("WaterFallAdLoader", "setMaxFloorPriceAndLoad"
                + " PlacementId = " + adManager.placement.getId()
                + ", UnitId = " + ad.unitId
                + ", ad preset price = " + ad.floorPrice);
        // If a pool ad is priced at or above this ad's floor, its bidPrice becomes the floor;
        // otherwise a random margin is added to the ad's own floor.
        T currentAd = adManager.adPool.currentAd();
        if (currentAd != null) {
            AdLog.LogD("WaterFallAdLoader", "setMaxFloorPriceAndLoad"
                    + " PlacementId = " + adManager.placement.getId()
                    + ", UnitId = " + ad.unitId
                    + ", currentAd = " + currentAd.bidPrice);
            if (currentAd.bidPrice >= ad.floorPrice) {
                final String floorPrice = String.valueOf(currentAd.bidPrice);
                // The first ad at a given price bids with it; a later ad at the same price is
                // marked finished without loading and may let the group advance.
                if (!floorPriceSet.contains(floorPrice)) {
                    AdLog.LogD("WaterFallAdLoader", "setMaxFloorPriceAndLoad"
                            + " PlacementId = " + adManager.placement.getId()
                            + ", UnitId = " + ad.unitId
                            + ", floorPrice = " + floorPrice);
                    floorPriceSet.add(floorPrice);
                    ad.startBid(adManager.getActivity(), String.valueOf(currentAd.bidPrice), preAd -> onFloorSetFailed(ad, preAd));
                } else {
                    AdLog.LogD("WaterFallAdLoader", "onAdLoadFailed "
                            + " PlacementId = " + adManager.placement.getId()
                            + ", UnitId = " + ad.unitId
                            + " （adpoll price > max price） already load");
                    loadingAds.remove(ad);
                    failedAds.add(ad);
                    loadNextIfReady();
                }
                return;
            }
        }
        // The margin runs from 0.01 up to but not including 0.20, so a floor of 1.00 becomes a
        // value between 1.01 and 1.20.
        double analog = Math.random() * 0.19 + 0.01;
        final String floorPrice = String.valueOf(ad.floorPrice + analog);
        AdLog.LogD("WaterFallAdLoader", "setMaxFloorPriceAndLoad"
                + " PlacementId = " + adManager.placement.getId()
                + ", UnitId = " + ad.unitId
                + ", floorPrice = " + floorPrice);
        ad.startBid(adManager.getActivity(), floorPrice, preAd -> onFloorSet(ad, preAd));
    }

    /**
     * Either bid outcome goes on to load with the round token.
     */
    private void onFloorSet(MediationAd ad, MediationAd floor) {
        ad.startLoad(adManager.getActivity(), token);
    }

    private void onFloorSetFailed(MediationAd ad, MediationAd floor) {
        ad.startLoad(adManager.getActivity(), token);
    }

    private void loadNextIfReady() {
        // Acts only when every ad of a non-empty current group has finished, whether it succeeded
        // or failed; the ten-second timer is cancelled and the next step runs at once.
        if (currentGroup != null && !currentGroup.isEmpty() && failedAds.containsAll(currentGroup)) {
            AdLog.LogD("WaterFallAdLoader", "runNextTick PlacementId = " + adManager.placement.getId());
            if (queueHolder.timerTask != null && !queueHolder.timerTask.isDisposed()) {
                queueHolder.timerTask.dispose();
            }
            scheduleNextGroup(0, queueHolder.groupQueue);
        }
    }

    /**
     * Holds the timer and the queue together so reset can dispose the one and drop the other.
     */
    public class QueueHolder {
        public Disposable timerTask;
        public ConcurrentLinkedQueue<AdPlanList<T>> groupQueue;
    }

}
