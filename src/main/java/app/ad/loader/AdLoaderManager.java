/*
 * Drives ad loading for one placement by running rounds across a bidding loader, a preset-floor
 * loader and a waterfall loader that share one round token. beginLoad marks the manager LOADING
 * and starts a round on the worker scheduler. Load results are routed back to whichever loader
 * owns the ad. The waterfall listener ends the round: with an empty pool it schedules a retry
 * through RetryScheduler and keeps the state LOADING. Otherwise it logs an analytics event and
 * calls release, which returns to STANDBY and clears all loaders.
 */
package app.ad.loader;

import app.ad.model.AdManager;
import app.ad.model.MediationAd;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.AdapterUtils;
import com.minovik.sdk.utils.Utils;

import io.reactivex.Observable;

public class AdLoaderManager<T extends MediationAd> {
    public final AdManager<T> adManager;

    public enum LoaderState {
        STANDBY,
        LOADING
    }

    /**
     * Callbacks, retries and the waterfall listener act only while the state is LOADING; release
     * sets it back to STANDBY.
     */
    public LoaderState state = LoaderState.STANDBY;

    public final AbsAdLoader<T> biddingLoader;
    public final AbsAdLoader<T> presetLoader;
    public final WaterFallAdLoader<T> waterfallLoader;

    public final RetryScheduler retryScheduler = new RetryScheduler();

    // set once the first success or failure has been reported
    public boolean loadSucceeded;

    /**
     * Most recent ad to load in any loader; it feeds the depth event.
     */
    public MediationAd lastLoadedAd;

    public AdLoaderManager(AdManager<T> manager) {
        this.adManager = manager;
        this.biddingLoader = new BidingAdLoader<>(adManager);
        this.presetLoader = new PresetBidingAdLoader<>(adManager);
        this.waterfallLoader = new WaterFallAdLoader<>(adManager);
    }

    public final RetryScheduler.RetryCallback retryCallback = new RetryScheduler.RetryCallback() {
        @Override
        public void onRetry() {
            // A retry that fires after release finds the state STANDBY and does nothing.
            if (isIdle()) return;
            AdLog.LogD("AdLoaderManager", "retryLoad start "
                    + "PlacementId = " + adManager.placement.getId()
                    + " failedCount = " + retryScheduler.failedCount);
            startLoad();
        }
    };

    /**
     * Reset by each startLoad, so the time in the depth event counts from the latest round, not
     * from beginLoad.
     */
    public long startTime;

    private void onStartLoadTriggered(Long tick) {
        startLoad();
    }

    private void onStartLoadError(Throwable e) {
        AdLog.LogE("AdLoaderManager", " startLoad error =  " + e.getMessage()
                + " PlacementId = " + adManager.placement.getId());
    }

    public void beginLoad() {
        state = LoaderState.LOADING;
        // Moves to the worker scheduler so the round is built there rather than on the caller's
        // thread.
        Observable.just(System.currentTimeMillis())
                .subscribeOn(adManager.getWorkerScheduler())
                .observeOn(adManager.getWorkerScheduler())
                .subscribe(this::onStartLoadTriggered, this::onStartLoadError);
    }

    public void startLoad() {
        AdLog.LogD("AdLoaderManager", "startLoad "
                + "PlacementId = " + adManager.placement.getId()
                + ", waterFallState = " + state
                + ", failedCount = " + retryScheduler.failedCount);
        startTime = System.currentTimeMillis();
        // A fresh token for each round, hashed from the placement id, the time and a random
        // number; all three loaders get the same one.
        final String token = Utils.md5(adManager.placement.getId() + System.currentTimeMillis() + Math.random() * 100);
        // Resetting before starting drops the result lists, timers and queues left from the
        // previous round.
        biddingLoader.reset();
        presetLoader.reset();
        waterfallLoader.reset();
        biddingLoader.startRound(token);
        presetLoader.startRound(token);
        waterfallLoader.startRound(token);
        // Assigned after the resets because the waterfall reset sets the listener to null.
        waterfallLoader.listener = this.loaderListener;
    }

    public void release() {
        AdLog.LogD("AdLoaderManager", "release"
                + " PlacementId = " + adManager.placement.getId()
                + " failedCount = " + retryScheduler.failedCount);
        state = LoaderState.STANDBY;
        // Cancels a pending retry so its callback cannot start a new round.
        if (retryScheduler.retryTask != null && !retryScheduler.retryTask.isDisposed()) {
            retryScheduler.retryTask.dispose();
        }
        retryScheduler.failedCount = 0;
        biddingLoader.reset();
        presetLoader.reset();
        waterfallLoader.reset();
        // No loader's reset empties loadingAds, so it is emptied here; otherwise filterAds would
        // skip those ads in the next round.
        biddingLoader.loadingAds.clear();
        presetLoader.loadingAds.clear();
        waterfallLoader.loadingAds.clear();
        for (T ad : adManager.adPool) {
            AdLog.LogD("AdLoaderManager", "AdPool AD:"
                    + " PlacementId = " + ad.placementId
                    + ", MediationId = " + ad.mediationId
                    + ", UnitId = " + ad.unitId
                    + ", Revenue = " + ad.bidPrice);
        }
    }

    public boolean isIdle() {
        return state != LoaderState.LOADING;
    }

    public void onAdLoadFailedResult(MediationAd ad, AdapterError error) {
        // The first list holding the ad decides the loader, and an ad in none of the four lists is
        // ignored.
        if (adManager.biddingAds.contains(ad)) {
            biddingLoader.onAdLoadFailed(ad, error);
        } else if (adManager.maxBiddingAds.contains(ad)) {
            presetLoader.onAdLoadFailed(ad, error);
        } else if (adManager.concurrentAds.contains(ad) || adManager.serialAds.contains(ad)) {
            waterfallLoader.onAdLoadFailed(ad, error);
        }
    }

    public void onAdLoadSuccess(MediationAd ad) {
        // Only while loadSucceeded is unset does a success post notifyLoadSuccess to the UI
        // thread; every success still updates lastLoadedAd and is routed on.
        if (!loadSucceeded) {
            loadSucceeded = true;
            AdLog.LogD("AdLoaderManager", "onAdLoadSuccess notifyLoadSuccess"
                    + " PlacementId = " + adManager.placement.getId()
                    + ", UnitID = " + ad.unitId);
            MediationUtil.runOnUiThread(this::notifyLoadSuccess);
        }
        lastLoadedAd = ad;
        if (adManager.biddingAds.contains(ad)) {
            biddingLoader.markAdFinished(ad);
        } else if (adManager.maxBiddingAds.contains(ad)) {
            presetLoader.markAdFinished(ad);
        } else if (adManager.concurrentAds.contains(ad) || adManager.serialAds.contains(ad)) {
            waterfallLoader.markAdFinished(ad);
        }
    }

    private void notifyLoadSuccess() {
        // The post runs later, so the state is checked again, and a release in between prevents
        // createAd.
        if (state == LoaderState.LOADING) {
            adManager.createAd();
        }
    }

    public final WaterFallAdLoader.WaterFallListener loaderListener = new WaterFallAdLoader.WaterFallListener() {
        @Override
        public void onWaterFallFinished(boolean isSucceed, MediationAd succeededAd) {
            if (isIdle()) return;
            // Shares loadSucceeded with onAdLoadSuccess, so the first of the two to report wins;
            // here the report posts adManager.startLoad to the UI thread.
            if (adManager.isPoolEmpty()) {
                if (!loadSucceeded) {
                    loadSucceeded = true;
                    AdLog.LogD("AdLoaderManager", "notifyLoadFailed "
                            + " PlacementId = " + adManager.placement.getId());
                    MediationUtil.runOnUiThread(adManager::startLoad);
                }
                // True means a retry is pending or already running, so the round stays LOADING
                // without release. Delays double from 2000 ms: 2000, 4000, 8000, 16000, 32000.
                // After five retries it returns false, and the code falls through to release.
                if (retryScheduler.scheduleRetry(adManager.getWorkerScheduler(), retryCallback)) {
                    return;
                }
            } else {
                // lastLoadedAd can be null when no load has succeeded, so the event falls back to
                // a null network name and depth -1.
                MediationAd ad = lastLoadedAd;
                Bundle bundle = new Bundle();
                bundle.putString("adid", adManager.placement.getId());
                bundle.putString("adn", ad == null ? null : AdapterUtils.getMediationName(ad.mediationId, ad.networkName));
                bundle.putInt("depth", ad == null ? -1 : ad.retryCount);
                // Milliseconds elapsed since the current round started.
                bundle.putLong("time", System.currentTimeMillis() - startTime);
                FirebaseAnalytics.getInstance(MediationUtil.getContext()).logEvent("waterfall_depth", bundle);
                AdLog.LogD("AdLoaderManager", "waterfall depth bundle: " + bundle.toString());
                AdLog.LogD("AdLoaderManager", "onFinish " + adManager.placement.getId() + " pool is empty: " + adManager.isPoolEmpty() + ", time: " + (System.currentTimeMillis() - startTime));
            }
            release();
        }
    };

}
