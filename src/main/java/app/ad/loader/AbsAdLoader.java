/*
 * Runs the shared part of an ad-loading round: each round stores a token, skips ads already in the
 * manager's pool or still loading, and moves ads from loadingAds to failedAds as their loads end.
 * Subclasses choose which ads to start in startRound and clear their round state in reset. The
 * manager routes load results back through onAdLoadFailed and markAdFinished. Timers for delayed
 * steps come from delay, which keeps one Observable per duration.
 */
package app.ad.loader;

import app.ad.model.AdManager;
import app.ad.model.MediationAd;

import com.minovik.sdk.ad.AdPlanList;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.utils.AdLog;

import io.reactivex.Observable;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public abstract class AbsAdLoader<T extends MediationAd> {
    public String token;
    public final AdPlanList<T> loadingAds = new AdPlanList<>();
    // ads whose load has finished, successfully or not
    public final AdPlanList<T> failedAds = new AdPlanList<>();
    /**
     * Keyed by delay in milliseconds; each entry is a cold RxJava timer, so every subscriber still
     * gets its own countdown from the moment it subscribes.
     */
    public final ConcurrentHashMap<Long, Observable<Long>> timers = new ConcurrentHashMap<>();
    public final AdManager<T> adManager;

    public AbsAdLoader(AdManager<T> manager) {
        this.adManager = manager;
    }

    /**
     * Emits once after ms on the manager's worker scheduler and delivers there as well.
     */
    public Observable<Long> delay(long ms) {
        Observable<Long> timerSingle = timers.get(ms);
        if (timerSingle == null) {
            timerSingle = Observable
                    .timer(ms, TimeUnit.MILLISECONDS, adManager.getWorkerScheduler())
                    .observeOn(adManager.getWorkerScheduler());
            timers.put(ms, timerSingle);
        }
        return timerSingle;
    }

    public abstract boolean startRound(String token);

    public void onAdBidSuccess(MediationAd ad) {}

    public void onAdBidFailed(MediationAd ad, AdapterError error) {}

    /**
     * Both outcomes end the same way: the ad leaves loadingAds and joins failedAds, which
     * subclasses check to see whether a whole batch is done.
     */
    public void onAdLoadFailed(MediationAd ad, AdapterError error) {
        loadingAds.remove(ad);
        failedAds.add((T) ad);
    }

    public void markAdFinished(MediationAd ad) {
        loadingAds.remove(ad);
        failedAds.add((T) ad);
    }

    /**
     * Returns a new list, so callers may clear it without touching sourceList. Example: with ads
     * A, B and C, where A is pooled and B is loading, only C is returned.
     */
    public AdPlanList<T> filterAds(final AdPlanList<T> sourceList) {
        AdPlanList<T> filtered = new AdPlanList<>();
        for (T ad : sourceList) {
            if (adManager.adPool.contains(ad)) {
                AdLog.LogD("AbsAdLoader",
                        "filterAd: PlacementId = " + adManager.placement.getId()
                                + ", this Ad is loaded and in pool, UnitId = " + ad.unitId);
                continue;
            }
            if (loadingAds.contains(ad)) {
                AdLog.LogD("AbsAdLoader",
                        "filterAd PlacementId = " + adManager.placement.getId()
                                + ", this Ad is loading, UnitId = " + ad.unitId);
                continue;
            }
            filtered.add(ad);
        }
        return filtered;
    }

    public void startLoad(T ad, final String tag) {
        // An untagged ad with index 1 is logged as concurrency, and any other untagged ad as
        // normal.
        String resolvedTag = tag == null ? (ad.index == 1 ? "concurrency" : "normal") : tag;
        AdLog.LogD("AbsAdLoader", "start load " + resolvedTag
                + " PlacementId = " + adManager.placement.getId()
                + ", mediationId = " + ad.mediationId
                + ", UnitId = " + ad.unitId
                + ", adLevel = " + ad.retryCount);
        // Stops a second load of the same ad, and a duplicate request is only logged. The token is
        // the one stored by the latest startRound.
        if (!loadingAds.contains(ad)) {
            loadingAds.add(ad);
            ad.startLoad(adManager.getActivity(), token);
        } else {
            AdLog.LogD("AbsAdLoader", "cancel load instance is loading " + resolvedTag
                    + " PlacementId = " + adManager.placement.getId()
                    + ", channel = " + ad.mediationId
                    + ", UnitId = " + ad.unitId);
        }
    }

    public abstract void reset();
}
