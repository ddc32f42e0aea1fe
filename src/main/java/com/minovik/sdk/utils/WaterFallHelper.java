/*
 * Runs a timed, placement-keyed ad waterfall and reports how it ended. startLoad first loads the
 * bidding ads at once. It then starts a countdown timer whose ticks fire the concurrent ads first
 * and then batches of normal ads, in list order. The shared status listener records every load
 * result in the placement's WaterFall and can move to the next wave early once the current wave
 * has reported. The waterfall finishes when a concurrent or normal ad has loaded or the list runs
 * out. Finishing logs a Firebase depth event and, on the UI thread, has the placement's AdManager
 * either announce an ad or request another load.
 */
package com.minovik.sdk.utils;

import app.ads.waterfall.WaterFall;
import app.ads.manager.AdInstance;
import app.ad.model.AdManager;
import app.ads.manager.AdManagerRegistry;
import app.ads.manager.ContextProvider;
import app.ads.manager.WaterFallStatusListener;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.minovik.sdk.ad.AdPlanList;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.MediationUtil;

import java.util.concurrent.ConcurrentHashMap;

public class WaterFallHelper {
    public static final String TAG = "Minovik " + "WaterFallHelper";
    private static WaterFallHelper instance;
    /**
     * Holds one running timer per placement id. An entry exists from startLoad until onFinish, so
     * a second startLoad for the same id is rejected while its waterfall runs.
     */
    private static ConcurrentHashMap<String, CustomCountDownTimer> taskMap
            = new ConcurrentHashMap<>();
    /**
     * Tick length in milliseconds, 10 000 by default. It is read when a timer is built and again
     * on each later tick when the remaining time is recomputed.
     */
    private int loadTimeInterval = 10 * 1000;
    /**
     * Checked on every tick of every running timer. Setting it ends each timer at its next tick,
     * and startLoad clears it again.
     */
    private boolean mStopLoading = false;
    /**
     * Shared by all placements. It finds the matching waterfall through taskMap using the
     * instance's placementId, so results for placements with no running task are ignored. Only
     * load success and load failure change any state.
     */
    public static WaterFallStatusListener waterFallInstanceStatusListener = new WaterFallStatusListener() {
        @Override
        public void onAdInitSuccess(AdInstance instance) {

        }

        @Override
        public void onAdInitFailed(AdInstance instance, AdapterError adError) {

        }

        @Override
        public void onAdLoadSuccess(AdInstance instance) {
            // A success is recorded twice. It goes into successAds, which decides when the
            // waterfall may stop, and into loadedAds, which tracks when a wave is complete.
            // Exception ads go only into loadedAds.
            if (instance != null && taskMap.containsKey(instance.placementId)) {
                CustomCountDownTimer timer = taskMap.get(instance.placementId);
                if (timer != null && timer.getWaterFall() != null) {
                    WaterFall waterFall = timer.getWaterFall();
                    if (waterFall.successAds != null && !waterFall.successAds.contains(instance)
                            && !InstanceUtils.isExceptionAd(instance)) {
                        waterFall.successAds.add(instance);
                    }
                    if (waterFall.loadedAds != null && !waterFall.loadedAds.contains(instance)) {
                        waterFall.loadedAds.add(instance);
                    }

                    if (waterFall.listener != null) {
                        boolean canLoadNextWave = false;
                        // first tick: wait until every concurrent ad has finished loading
                        if (waterFall.adIndex == 0) {
                            canLoadNextWave = waterFall.loadedAds != null && waterFall.loadedAds.containsAll(waterFall.concurrentAds);
                        } else {
                            canLoadNextWave = waterFall.loadedAds != null && waterFall.loadedAds.containsAll(waterFall.currentAds);
                        }

                        if (canLoadNextWave) {
                            waterFall.listener.runNextTick(waterFall.placementId);
                        }
                    }
                }
            }
        }

        @Override
        public void onAdLoadFailed(AdInstance instance, AdapterError adError) {
            // A failure counts as a finished load for the wave check, but it never enters
            // successAds, so it cannot end the waterfall.
            if (instance != null && taskMap.containsKey(instance.placementId)) {
                CustomCountDownTimer timer = taskMap.get(instance.placementId);
                if (timer != null && timer.getWaterFall() != null) {
                    WaterFall waterFall = timer.getWaterFall();
                    if (waterFall.loadedAds != null && !waterFall.loadedAds.contains(instance)) {
                        waterFall.loadedAds.add(instance);
                    }

                    if (waterFall.listener != null) {
                        boolean canLoadNextWave = false;
                        // first tick: wait until every concurrent ad has finished loading
                        if (waterFall.adIndex == 0) {
                            canLoadNextWave = waterFall.loadedAds != null && waterFall.loadedAds.containsAll(waterFall.concurrentAds);
                        } else {
                            canLoadNextWave = waterFall.loadedAds != null && waterFall.loadedAds.containsAll(waterFall.currentAds);
                        }

                        if (canLoadNextWave) {
                            waterFall.listener.runNextTick(waterFall.placementId);
                        }
                    }
                }
            }
        }

        @Override
        public void onAdShowSuccess(AdInstance instance) {

        }

        @Override
        public void onAdShowFailed(AdInstance instance, AdapterError adError) {

        }

        @Override
        public void onAdDismissed(AdInstance instance) {

        }

        @Override
        public void onAdRewarded(AdInstance instance) {

        }
    };

    /**
     * Changing the interval does not affect timers that are already built, except when their
     * remaining stop time is recomputed.
     */
    public int getLoadTimeInterval() {
        return loadTimeInterval;
    }

    public void setLoadTimeInterval(int loadTimeInterval) {
        this.loadTimeInterval = loadTimeInterval;
    }

    /**
     * Creates the helper lazily on first use. Every caller then shares the same loadTimeInterval
     * and stop flag.
     */
    public static WaterFallHelper getInstance() {
        if (instance == null)
            instance = new WaterFallHelper();

        return instance;
    }

    public void setStopLoadFlag(boolean bStopLoadFlag) {
        mStopLoading = bStopLoadFlag;
    }

    /**
     * revenue is used as the placement id throughout: as the taskMap key, the WaterFall id and the
     * AdManager lookup key. maxPriceIncBatch is passed to WaterFall and to getTickCount. A null or
     * empty plan list starts nothing.
     */
    public void startLoad(final Activity activity, final String revenue, final int maxPriceIncBatch, final AdPlanList reveneList) {
        if (taskMap.containsKey(revenue)) {
            AdLog.LogD(TAG, "WaterFallHelper startLoad: already has a task to load the placementId: " + revenue);
            return;
        }
        if (reveneList == null || reveneList.size() < 1) {
            AdLog.LogD(TAG, "WaterFallHelper startLoad failed: reveneList size < 1 and placementId: " + revenue);
            return;
        }

        final WaterFall waterFall = new WaterFall(revenue, maxPriceIncBatch, reveneList);
        waterFall.listener = new WaterFall.WaterFallListener() {
            @Override
            public void runNextTick(String revenue) {
                CustomCountDownTimer timer = taskMap.get(revenue);
                if (timer != null) timer.runNextTick();
            }

            @Override
            public void waterFallLoadFinish(String revenue, boolean bNoAdAvailable) {
                CustomCountDownTimer timer = taskMap.get(revenue);
                // With bNoAdAvailable true, onFinish is not called from here, so no analytics
                // event or manager callback is sent on this path.
                if (!bNoAdAvailable && timer != null) timer.onFinish();
            }
        };

        // Bidding ads are loaded right away, before the timer exists. Their loads are not part of
        // any tick.
        for (AdInstance instance : waterFall.biddingAds) {
            AdLog.LogD(TAG, "start load biding " + revenue + ", channel = "
                    + instance.channel + ", UnitId = " + instance.unitId + ", adLevel = " + instance.adLevel);

            Activity mActivity = activity;

            // Falls back to the current top activity when the caller's activity can no longer be
            // used.
            if (!Utils.isActivityAvailable(mActivity)) {
                mActivity = ContextProvider.Holder.INSTANCE.getTopActivity();
            }
            instance.load(mActivity, waterFall.loadParam);
        }

        AdLog.LogD(TAG, "start waterfall Placement " + revenue + " maxConcurrent = " + maxPriceIncBatch);
        // The total run time is the tick count times the interval. Example: a tick count of 4 with
        // the 10 000 ms interval gives 40 000 ms, with a tick every 10 000 ms.
        CustomCountDownTimer timer = new CustomCountDownTimer(waterFall.getTickCount(maxPriceIncBatch) * loadTimeInterval, loadTimeInterval) {
            // adIndex 0 means the concurrent wave has not fired yet. After that, adIndex - 1 is
            // the position in normalAds of the next ad to load. tickTimes counts the ticks already
            // handled.
            public int adIndex = 0;
            public int tickTimes = 0;
            public WaterFall timerWaterFall;

            @Override
            public void setWaterFall(WaterFall waterFall) {
                this.timerWaterFall = waterFall;
                // With no concurrent ads, the first tick goes straight to the normal ads.
                if (waterFall != null && waterFall.concurrentAds.size() == 0) this.adIndex = 1;
            }

            @Override
            public WaterFall getWaterFall() {
                return timerWaterFall;
            }

            @Override
            public void onTick(long arg0) {
                // Checked before any loading, so a stop request ends the waterfall without
                // starting another wave.
                if (mStopLoading) {
                    AdLog.LogD(TAG, "CustomCountDownTimer water fall ad force stop and finish this process: " + revenue);
                    this.onFinish();
                    return;
                }

                Activity mActivity = activity;

                if (!Utils.isActivityAvailable(mActivity)) {
                    mActivity = ContextProvider.Holder.INSTANCE.getTopActivity();
                }

                if (this.adIndex == 0) {
                    for (AdInstance instance : this.timerWaterFall.concurrentAds) {
                        AdLog.LogD(TAG, "start Concurrency load " + revenue + ", channel = "
                                + instance.channel + ", UnitId = " + instance.unitId + ", adLevel = " + instance.adLevel);

                        instance.load(mActivity, this.timerWaterFall.loadParam);
                    }
                    this.adIndex++;
                    this.tickTimes++;
                } else {
                    //calculate good stop time
                    updateStopTime((this.timerWaterFall.getTickCount(maxPriceIncBatch) - this.tickTimes) * loadTimeInterval);
                    WaterFall waterFall = this.timerWaterFall;
                    int adIndex = this.adIndex;
                    // currentAds is rebuilt on every tick. If the waterfall finishes on this tick,
                    // it stays empty and the load loop below does nothing.
                    if (waterFall.currentAds != null) waterFall.currentAds.clear();
                    boolean hasSuccessLoadad = false;
                    if (waterFall.listener != null) {
                        // Concurrent ads are checked before normal ads. Any one of them in
                        // successAds ends the waterfall through the listener. If the listener is
                        // null, this check is skipped and batches keep loading.
                        for (AdInstance instance : waterFall.concurrentAds) {
                            if (waterFall.successAds.contains(instance)) {
                                hasSuccessLoadad = true;
                                break;
                            }
                        }
                        if (hasSuccessLoadad) {
                            waterFall.listener.waterFallLoadFinish(waterFall.placementId, false);
                            AdLog.LogD("WaterFall", "CustomCountDownTimer water fall concurrency ad has loaded and finish this process: " + waterFall.placementId);
                        } else {
                            for (AdInstance instance : waterFall.normalAds) {
                                if (waterFall.successAds.contains(instance)) {
                                    hasSuccessLoadad = true;
                                    break;
                                }
                            }

                            if (hasSuccessLoadad) {
                                waterFall.listener.waterFallLoadFinish(waterFall.placementId, false);
                                AdLog.LogD("WaterFall", "CustomCountDownTimer water fall normal ad has loaded and finish this process: " + waterFall.placementId);
                            }
                        }
                    }
                    if (!hasSuccessLoadad) {
                        // Copies the timer's position into the WaterFall. The status listener uses
                        // that position to decide whether to wait on concurrentAds or on
                        // currentAds.
                        waterFall.adIndex = adIndex;
                        int index = adIndex - 1;
                        // Past the end of normalAds nothing is left to try. The finish is reported
                        // as no ad available only when both the concurrent and normal lists are
                        // empty.
                        if (index >= waterFall.normalAds.size()) {
                            if (waterFall.listener != null) {
                                if (waterFall.concurrentAds.size() == 0 && waterFall.normalAds.size() == 0) {
                                    waterFall.listener.waterFallLoadFinish(waterFall.placementId, true);
                                } else {
                                    waterFall.listener.waterFallLoadFinish(waterFall.placementId, false);
                                }
                            }
                        } else {
                            // Takes up to batchSize ads starting at index, clipped at the end of
                            // the list. Example: 5 normal ads with batchSize 2 load [0,1], then
                            // [2,3], then [4]. The next tick finds index 5 and finishes.
                            for (int i = 0; i < waterFall.batchSize; i++) {
                                int tempIndex = index + i;
                                if (tempIndex < waterFall.normalAds.size()) {
                                    waterFall.currentAds.add(waterFall.normalAds.get(tempIndex));
                                }
                            }
                        }
                    }
                    for (AdInstance instance : waterFall.currentAds) {
                        AdLog.LogD(TAG, "start load noraml " + revenue + ", channel = "
                                + instance.channel + ", UnitId = " + instance.unitId + ", adLevel = " + instance.adLevel);

                        instance.load(mActivity, this.timerWaterFall.loadParam);
                        // Moves adIndex forward by the number of ads actually started, so a short
                        // last batch still lands exactly on the end of the list.
                        this.adIndex++;
                    }
                    this.tickTimes++;
                }
            }

            @Override
            public void onFinish() {
                // Cancels the countdown so no further tick can start loads once the waterfall has
                // ended.
                this.cancel();

                // Removing the entry here allows a new startLoad for this placement. It also makes
                // the status listener ignore any late results for the old one.
                taskMap.remove(revenue);

                AdManager manager = AdManagerRegistry.getInstance().getManager(revenue);
                String adn = null;
                Bundle bundle = new Bundle();
                bundle.putString("adid", this.timerWaterFall.placementId);
                // The most recently added successful ad decides the reported network. adn stays
                // null when nothing succeeded.
                if (this.timerWaterFall.successAds != null && this.timerWaterFall.successAds.size() > 0) {
                    AdInstance instance = this.timerWaterFall.successAds.get(this.timerWaterFall.successAds.size() - 1);
                    if (instance != null)
                        adn = AdapterUtils.getMediationName(instance.channel, instance.platformId);
                }
                bundle.putString("adn", adn);

                // Depth is that ad's adLevel, or -1 when successAds is empty.
                int d = -1;
                if (this.timerWaterFall.successAds != null && this.timerWaterFall.successAds.size() > 0) {
                    AdInstance instance = this.timerWaterFall.successAds.get(this.timerWaterFall.successAds.size() - 1);
                    if (instance != null) d = instance.adLevel;
                }
                bundle.putInt("depth", d);
                bundle.putLong("time", getLoadTime());

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MediationUtil.getContext());
                mFirebaseAnalytics.logEvent("waterfall_depth", bundle);
                AdLog.LogD(TAG, "waterfall depth bundle: " + bundle.toString());
                AdLog.LogD(TAG, "CustomCountDownTimer onFinish " + revenue + " pool is empty: " + manager.adPool.isEmpty() + ", time: " + getLoadTime());
                // The manager is told on the UI thread. A non-empty pool is announced, and an
                // empty pool triggers a new load request.
                MediationUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!manager.adPool.isEmpty()) {
                            manager.notifyAdAvailable();
                        } else {
                            manager.requestLoad();
                        }
                    }
                });
            }
        };

        // The timer is registered before start so that load callbacks from its first wave can find
        // this waterfall.
        taskMap.put(revenue, timer);

        mStopLoading = false;
        // The waterfall must be attached before start, because the first tick reads timerWaterFall
        // and the adIndex set here.
        timer.setWaterFall(waterFall);
        timer.start();
    }
}
