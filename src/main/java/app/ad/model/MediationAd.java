/*
 * Base state and request flow for one mediated ad unit: it tracks init and load state, prices and
 * expiry, and passes load, bid and floor requests to subclass hooks. loadAd, bidAd and
 * setFloorPrice each check the adapter and the SHOWING state, then work on the manager's worker
 * scheduler. If the ad is initialized they call the listener directly; if not, they store a
 * matching InitCallback in initCallback and call startInit. onInitSuccess and onInitError fire
 * that stored callback once and clear it, so the deferred startLoad, showAd or setFloorPrice runs
 * only after init. Results go to the owning AdManager: addToPool admits ads into its price-ordered
 * pool, while reportError and the dispatch methods notify its AdLoaderManager.
 */
package app.ad.model;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import app.ad.loader.AdLoaderManager;
import banner.BannerInstance;
import ad.nativead.NativeInstance;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.minovik.sdk.InitCallback;
import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.banner.AdSize;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.AdapterErrorBuilder;
import com.minovik.sdk.mediation.CustomAdsAdapter;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.AdapterUtils;
import com.minovik.sdk.utils.MinovikInternalError;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

/**
 * Implements Comparable so that sorted collections put a higher bidPrice first; see compareTo.
 */
public abstract class MediationAd implements Comparable<Object> {
    public View adView;
    /**
     * Several methods cast this to AdManager, so any other implementation makes reportError, the
     * dispatch methods and addToPool throw ClassCastException.
     */
    public AdEventListener pool;
    public CustomAdsAdapter adapter;
    public int adType;
    public String placementAdType;
    public String appKey;
    /**
     * Set by addToPool; a false value there also restarts the expiry window.
     */
    public boolean available;
    /**
     * Lifetime in milliseconds that addToPool adds to elapsedRealtime; 3,300,000 ms is 55 minutes.
     */
    public long expireDuration = 3300000L;
    /**
     * Deadline on the SystemClock.elapsedRealtime clock, not wall time; addToPool destroys the ad
     * once now reaches it.
     */
    public long expireTime;
    public int mediationId;
    public String networkName;
    /**
     * Reused across calls: buildParams overwrites keys but never removes the optional ones, so
     * native or size entries from an earlier call remain when later values are zero or null.
     */
    public Map<String, Object> params = new HashMap<>();
    public MinovikAd minovikAd;
    public String requestId;
    /**
     * Wall-clock millis stamped by loadAd; reportLatency measures from it, and 0 means no request
     * yet.
     */
    public long requestTime;
    public AdState state = AdState.NOT_INITIATED;
    public String unitId;
    /**
     * -1 means no price yet; onAdImpression replaces it only with positive revenue, and compareTo
     * and addToPool rank ads by it.
     */
    public double bidPrice = -1.0d;
    /**
     * Sent as the "price" entry by buildParams; it stays -1 unless assigned from outside this
     * class.
     */
    public double floorPrice = -1.0d;
    public String placementId;
    /**
     * One reusable instance: startFloorInit overwrites its fields on each use, so only the latest
     * floor request's placement and listener are kept until init finishes.
     */
    public final BidInitCallback floorCallback = new BidInitCallback();
    public int retryCount;
    public int priority;
    public int index;
    public boolean initialized;
    /**
     * Installed by startLoadInit; after init succeeds it continues the load through startLoad with
     * a null request id and the manager's activity. Errors are dropped.
     */
    public final InitCallback loadCallback = new InitCallback() {
        @Override
        public void onSuccess() {
            MediationAd mediationAd = MediationAd.this;
            mediationAd.startLoad(mediationAd.adPool.getActivity(), null);
        }

        @Override
        public void onError(com.minovik.sdk.utils.Error error) {
        }
    };
    /**
     * Installed by startBidInit; after init succeeds it calls showAd on the manager's activity,
     * not the ShowListener. Errors are dropped.
     */
    public final InitCallback bidCallback = new InitCallback() {
        @Override
        public void onSuccess() {
            MediationAd mediationAd = MediationAd.this;
            mediationAd.showAd(mediationAd.adPool.getActivity());
        }

        @Override
        public void onError(com.minovik.sdk.utils.Error error) {
        }
    };
    /**
     * Pending continuation for the current init. onInitSuccess and onInitError run it once and
     * null it, and a new init started before the previous one reports replaces it.
     */
    public InitCallback initCallback;
    /**
     * These size fields are read only by buildParams, where zero or null leaves the matching
     * entries out.
     */
    public int nativeHeight;
    public int nativeWidth;
    public int adaptiveWidth;
    public AdSize adSize;
    public int maxNativeLayout;
    /**
     * Supplies the Activity for deferred callbacks and the worker scheduler; when it is null,
     * requests run on Schedulers.io().
     */
    public AdManager adPool;

    /**
     * The constructor ignores its int argument, so the numbers carry nothing at runtime; states
     * are compared by identity.
     */
    public enum AdState {
        NOT_INITIATED(0),
        INIT_FAILED(1),
        INITIATED(2),
        AVAILABLE(3),
        NOT_AVAILABLE(4),
        CAPPED_PER_SESSION(5),
        INIT_PENDING(6),
        LOAD_PENDING(7),
        LOAD_FAILED(8),
        CAPPED_PER_DAY(9),
        CAPPED(10),
        SKIP(11),
        SHOWING(12),
        BID(13);

        AdState(int value) {
        }
    }

    public abstract String getTag();

    public abstract void onAdStatus(boolean z, String str);

    public abstract void setUnitId(String str);

    /**
     * Also the continuation of bidAd after a deferred init, through bidCallback.
     */
    public abstract void showAd(Activity activity);

    public abstract void startBid(Activity activity, String str, ResultListener resultListener);

    /**
     * Subclasses report the outcome through onInitSuccess or onInitError, the only paths here that
     * run the stored initCallback.
     */
    public abstract void startInit(Activity activity);

    /**
     * Receives null as the request id when it is resumed by loadCallback after init.
     */
    public abstract void startLoad(Activity activity, String str);

    public interface ResultListener {
        void onResult(MediationAd mediationAd);
    }

    /**
     * shouldReportError decides whether a SHOWING ad reports an error and stops, onAvailable is
     * called for an ad already AVAILABLE, and onLoad starts the real load on the worker scheduler.
     */
    public interface LoadListener {
        boolean shouldReportError();

        void onAvailable();

        void onLoad();
    }

    /**
     * onBid runs on the worker scheduler when bidAd finds the ad already initialized.
     */
    public interface ShowListener {
        boolean shouldReportError();

        void onBid();
    }

    /**
     * onFloor receives the activity and placement id given to setFloorPrice, either at once or,
     * after a deferred init, through BidInitCallback with the manager's activity.
     */
    public interface FloorListener {
        void onFloor(Activity activity, String str);

        boolean shouldReportError();
    }

    /**
     * A null network name or non-positive revenue keeps the current value; for example, revenue
     * 0.0 leaves bidPrice at -1 if it was never set. The ad is reported ready to pool in every
     * case.
     */
    public void onAdImpression(MediationAd ad, double revenue, String networkName) {
        AdLog.LogD(getTag(), " onAdImpression: " + this.mediationId + ", networkName: " + networkName + ", price: " + revenue);
        if (networkName != null) {
            this.networkName = networkName;
        }
        if (revenue > 0.0d) {
            this.bidPrice = revenue;
        }
        this.pool.onAdReady(ad);
    }

    /**
     * The ad argument is not read. The stored continuation runs on the calling thread and is then
     * cleared, so a repeated success notification does nothing.
     */
    public void onInitSuccess(MediationAd ad) {
        // waits until the pool is not locked by another thread
        synchronized ((AdManager) this.pool) {
        }
        InitCallback initCallback = this.initCallback;
        if (initCallback != null) {
            initCallback.onSuccess();
            this.initCallback = null;
        }
    }

    /**
     * Converts the adapter error into an SDK Error with the same code and message and a third
     * argument of 0. The load, bid and floor callbacks defined here ignore errors, so for them a
     * failed init ends the request silently.
     */
    public void onInitError(MediationAd ad, AdapterError error) {
        // waits until the pool is not locked by another thread
        synchronized ((AdManager) this.pool) {
        }
        InitCallback initCallback = this.initCallback;
        if (initCallback != null) {
            initCallback.onError(new com.minovik.sdk.utils.Error(error.getCode(), error.getMessage(), 0));
            this.initCallback = null;
        }
    }

    /**
     * Unlike loadAd, an AVAILABLE ad is not short-circuited: every state except NOT_INITIATED and
     * INIT_FAILED goes straight to listener.onBid, and those two run init first and then resume
     * with showAd.
     */
    public void bidAd(Activity activity, ShowListener listener) {
        if (this.adapter == null) {
            AdLog.LogD(getTag(), getClass().getName() + " bidAd failed: mAdapter is null");
            return;
        }
        if (this.state == AdState.SHOWING) {
            AdLog.LogD(getTag(), getClass().getName() + " bidAd failed: this AD is showing");
            if (listener.shouldReportError()) {
                reportError(this, AdapterErrorBuilder.buildLoadCheckError(this.placementAdType, String.valueOf(this.adapter.getAdNetworkId()), "this AD is showing"));
                return;
            }
        }
        // Defaults to the shared IO scheduler; the manager's worker scheduler replaces it when a
        // manager is attached.
        Scheduler scheduler = Schedulers.io();
        AdManager adManager = this.adPool;
        if (adManager != null) {
            scheduler = adManager.getWorkerScheduler();
        }
        AdState adState = this.state;
        // INIT_FAILED is treated like NOT_INITIATED, so a failed init is tried again on the next
        // request.
        if (adState != AdState.NOT_INITIATED && adState != AdState.INIT_FAILED) {
            // Emits one TRUE and completes; the value only triggers the start log, and an
            // exception thrown by onBid reaches logBidError instead.
            Observable.<Boolean>create(emitter -> {
                listener.onBid();
                emitter.onNext(Boolean.TRUE);
                emitter.onComplete();
            }).subscribeOn(scheduler).subscribe(this::logBidStart, this::logBidError);
        } else {
            Observable.<Boolean>create(emitter -> startBidInit(activity, emitter))
                    .subscribeOn(scheduler).subscribe(this::logBidInitStart, this::logBidInitError);
        }
    }

    /**
     * Fills the shared params map in place and returns that same map, so callers holding it see
     * later changes.
     */
    public Map<String, Object> buildParams() {
        this.params.put("AppKey", this.appKey);
        this.params.put("testMode", MinovikManager.getInstance().settings.testMode);
        this.params.put("pid", this.unitId);
        this.params.put("adType", Integer.valueOf(this.adType));
        this.params.put("price", Double.valueOf(this.floorPrice));
        // Both native dimensions must be non-zero; if only one is set, neither is added.
        if (this.nativeWidth != 0 && this.nativeHeight != 0) {
            this.params.put("nativeWidth", Integer.valueOf(this.nativeWidth));
            this.params.put("nativeHeight", Integer.valueOf(this.nativeHeight));
        }
        if (this.maxNativeLayout != 0) {
            this.params.put("maxNativeLayout", Integer.valueOf(this.maxNativeLayout));
        }
        if (this.adSize != null) {
            // For the ADAPTIVE size the width sent is adaptiveWidth (for example 360) instead of
            // the size's own width; height and description always come from adSize.
            this.params.put("width", Integer.valueOf(AdSize.ADAPTIVE.getDescription().equals(this.adSize.getDescription()) ? this.adaptiveWidth : this.adSize.getWidth()));
            this.params.put("height", Integer.valueOf(this.adSize.getHeight()));
            this.params.put("description", this.adSize.getDescription());
        }
        return this.params;
    }

    /**
     * A null error is ignored. Otherwise it keeps one internal error per ad in the manager's
     * errors map, replacing any earlier entry, and then tells the loader manager the load failed
     * when one is attached.
     */
    public void reportError(MediationAd ad, AdapterError error) {
        AdManager adManager = (AdManager) this.pool;
        if (error != null) {
            if (adManager.errors.containsKey(ad)) {
                adManager.errors.remove(ad);
            }
            adManager.errors.put(ad, new MinovikInternalError(error.getCode(), error.getMessage(), 0));
            AdLoaderManager dispatcher = adManager.scheduler;
            if (dispatcher != null) {
                dispatcher.onAdLoadFailedResult(ad, error);
            }
        }
    }

    /**
     * Routes a bid failure by the manager list that holds the ad, checked in this order: the
     * concurrent or serial lists go to the waterfall loader, then the bidding list to the bidding
     * loader. Ads found only in maxBiddingAds, or in no list, get no callback.
     */
    public void dispatchError(MediationAd ad, AdapterError error) {
        AdLoaderManager dispatcher = ((AdManager) this.pool).scheduler;
        if (dispatcher != null) {
            if (dispatcher.adManager.concurrentAds.contains(ad) || dispatcher.adManager.serialAds.contains(ad)) {
                dispatcher.waterfallLoader.onAdBidFailed(ad, error);
            } else if (dispatcher.adManager.biddingAds.contains(ad)) {
                dispatcher.biddingLoader.onAdBidFailed(ad, error);
            } else if (dispatcher.adManager.maxBiddingAds.contains(ad)) {
                // no dispatch for these ads
            }
        }
    }

    /**
     * Always marks the ad AVAILABLE. Then, under the manager lock, it destroys the ad, leaves it
     * out, or inserts it and reports load success.
     */
    public void addToPool(MediationAd ad, boolean available, String networkName, String adTypeName, boolean shouldReportLatency) {
        if (networkName != null) {
            this.networkName = networkName;
        }
        this.available = available;
        // Only an unavailable result restarts the expiry window; for example, at elapsedRealtime
        // 1,000 ms the deadline becomes 3,301,000 ms.
        if (!available) {
            this.expireTime = SystemClock.elapsedRealtime() + this.expireDuration;
        }
        // The latency status is 1 for an unavailable result and 2 for an available one.
        if (shouldReportLatency) {
            if (!available) {
                reportLatency(adTypeName, 1);
            } else {
                reportLatency(adTypeName, 2);
            }
        }
        this.state = AdState.AVAILABLE;
        AdManager adManager = (AdManager) this.pool;
        // The manager lock keeps the destroyed check, the membership and capacity checks and the
        // insertion consistent across threads; it is also the lock onInitSuccess and onInitError
        // wait on.
        synchronized (adManager) {
            if (adManager.destroyed) {
                adManager.destroyAd(ad, "This AD is isStopLoading");
            } else if (!adManager.refreshDisabled && (ad == adManager.shownBanner || ad == adManager.shownNative)) {
                AdLog.LogD("Minovik AbstractBidAds", "This is Banner or Native update, no need add to pool.");
            } else {
                // Auto update is switched off for a banner that is not the shown one, and for
                // every banner when refresh is disabled; natives get the same treatment only when
                // adType is 2.
                if (ad instanceof BannerInstance && (ad != adManager.shownBanner || adManager.refreshDisabled)) {
                    ((BannerInstance) ad).setAutoUpdate(adManager.getActivity(), false);
                }
                if (ad instanceof NativeInstance && ad.adType == 2 && (ad != adManager.shownNative || adManager.refreshDisabled)) {
                    ((NativeInstance) ad).setAutoUpdate(adManager.getActivity(), false);
                }
                // A deadline at or before now counts as expired; for example, expireTime 5,000
                // with now at 5,000 gives 0, so the ad is destroyed.
                if (ad.expireTime - SystemClock.elapsedRealtime() <= 0L) {
                    adManager.destroyAd(ad, "This AD is expired and can't add to pool, destroy it.");
                } else {
                    // An ad already in the pool is not added a second time, but it still triggers
                    // onAdLoadSuccess below.
                    if (!adManager.adPool.contains(ad)) {
                        // Clears any stale error recorded for this ad before admitting it.
                        if (adManager.errors.containsKey(ad)) {
                            adManager.errors.remove(ad);
                        }
                        // When the pool is full, the new ad must strictly beat the price of the
                        // list's final element, and ties lose. For example, with a last price of
                        // 1.5, a new ad at 1.5 is destroyed, while one at 1.6 goes on to addAd.
                        if (adManager.adPool.isFull()) {
                            double price = ad.bidPrice;
                            // compare against the last ad in the queue
                            MediationAd lastAd = null;
                            ListIterator iterator = adManager.adPool.listIterator();
                            while (iterator.hasNext()) {
                                lastAd = (MediationAd) iterator.next();
                            }
                            if (!(price > lastAd.bidPrice)) {
                                adManager.destroyAd(ad, "add AD to pool fail because the price is too low. And Destroy");
                                // Returns inside the lock without calling onAdLoadSuccess, so a
                                // rejected ad is handled only through destroyAd.
                                return;
                            }
                        }
                        adManager.adPool.addAd(ad);
                    }
                    AdLoaderManager dispatcher = adManager.scheduler;
                    if (dispatcher != null) {
                        dispatcher.onAdLoadSuccess(ad);
                    }
                }
            }
        }
    }

    /**
     * Logs only when a request time exists and under one minute has passed. For example, a request
     * stamped 800 ms ago logs time 800, while a 61,000 ms gap or a requestTime of 0 logs nothing.
     * It uses wall-clock time, so a clock change can skew or suppress the value.
     */
    public void reportLatency(String adTypeName, int status) {
        long currentTimeMillis = System.currentTimeMillis();
        long requestTime = this.requestTime;
        long elapsed = currentTimeMillis - requestTime;
        if (requestTime > 0 && elapsed < 60000) {
            Bundle bundle = new Bundle();
            bundle.putString("adn", AdapterUtils.getMediationName(this.mediationId, this.networkName));
            bundle.putLong("time", elapsed);
            bundle.putString("ad_type", adTypeName);
            bundle.putString("request_id", this.requestId);
            bundle.putInt("status", status);
            bundle.putString("unitID", this.unitId);
            bundle.putString("adid", this.placementId);
            FirebaseAnalytics.getInstance(MediationUtil.getContext()).logEvent("waterfall_unit_latency", bundle);
            AdLog.LogD(getTag(), "waterfall unit latency bundle: " + bundle.toString());
        }
    }

    /**
     * Runs on the worker scheduler. It sets the continuation before startInit, so a success
     * reported during or after startInit finds it; the emitted TRUE means only that init was
     * started, not that it succeeded.
     */
    private void startBidInit(Activity activity, ObservableEmitter<Boolean> emitter) {
        this.initCallback = this.bidCallback;
        startInit(activity);
        emitter.onNext(Boolean.TRUE);
        emitter.onComplete();
    }

    private void logBidStart(Boolean flag) {
        AdLog.LogD(getTag(), "bidAd start bid AD, PlacementId = " + this.placementId + ", mediationId = " + this.mediationId);
    }

    private void logBidInitError(Throwable e) {
        AdLog.LogD(getTag(), "bidAd init Observable failed = " + e.getMessage());
    }

    private void logBidError(Throwable e) {
        AdLog.LogD(getTag(), "bidAd failed = " + e.getMessage());
    }

    private void logBidInitStart(Boolean flag) {
        AdLog.LogD(getTag(), "bidAd start init AD, PlacementId = " + this.placementId + ", mediationId = " + this.mediationId + " floor price = " + this.floorPrice);
    }

    /**
     * requestTime is stamped before any check, so even a rejected call resets the latency
     * baseline; an empty requestId keeps the previous one.
     */
    public void loadAd(Activity activity, String requestId, LoadListener listener) {
        if (!TextUtils.isEmpty(requestId)) {
            this.requestId = requestId;
        }
        this.requestTime = System.currentTimeMillis();
        if (this.adapter == null) {
            AdLog.LogD(getTag(), getClass().getName() + " loadAd failed: mAdapter is null");
            return;
        }
        if (this.state == AdState.SHOWING) {
            AdLog.LogD(getTag(), getClass().getName() + " loadAd failed: this AD is showing");
            if (listener.shouldReportError()) {
                reportError(this, AdapterErrorBuilder.buildLoadCheckError(this.placementAdType, String.valueOf(this.adapter.getAdNetworkId()), "this AD is showing"));
                return;
            }
        }
        // An ad already AVAILABLE calls onAvailable synchronously on the caller's thread and
        // starts no work.
        if (this.state == AdState.AVAILABLE) {
            listener.onAvailable();
            return;
        }
        Scheduler scheduler = Schedulers.io();
        AdManager adManager = this.adPool;
        if (adManager != null) {
            scheduler = adManager.getWorkerScheduler();
        }
        AdState adState = this.state;
        if (adState != AdState.NOT_INITIATED && adState != AdState.INIT_FAILED) {
            // Only INITIATED and LOAD_FAILED start a new load. Other initialized states, such as
            // LOAD_PENDING or CAPPED, are only logged, so a load already pending is not started
            // again.
            if (adState != AdState.INITIATED && adState != AdState.LOAD_FAILED) {
                AdLog.LogD(getTag(), "instance load getMediationState = " + this.state);
            } else {
                Observable.<Boolean>create(emitter -> {
                    listener.onLoad();
                    emitter.onNext(Boolean.TRUE);
                    emitter.onComplete();
                }).subscribeOn(scheduler).subscribe(this::logLoadStart, this::logLoadError);
            }
            return;
        }
        // For NOT_INITIATED or INIT_FAILED, init runs first and loadCallback calls startLoad after
        // it succeeds.
        Observable.<Boolean>create(emitter -> startLoadInit(activity, emitter))
                .subscribeOn(scheduler).subscribe(this::logLoadInitStart, this::logLoadInitError);
    }

    /**
     * Same pattern as startBidInit, but it installs loadCallback, so the continuation is
     * startLoad.
     */
    private void startLoadInit(Activity activity, ObservableEmitter<Boolean> emitter) {
        this.initCallback = this.loadCallback;
        startInit(activity);
        emitter.onNext(Boolean.TRUE);
        emitter.onComplete();
    }

    private void logLoadStart(Boolean flag) {
        AdLog.LogD(getTag(), "loadAd ,  PlacementId = " + this.placementId + ", mediationId = " + this.mediationId);
    }

    private void logLoadError(Throwable e) {
        AdLog.LogD(getTag(), "loadAd loadObservable failed = " + e.getMessage());
    }

    private void logLoadInitStart(Boolean flag) {
        AdLog.LogD(getTag(), "loadAd init AD,  PlacementId = " + this.placementId + ", mediationId = " + this.mediationId);
    }

    private void logLoadInitError(Throwable e) {
        AdLog.LogD(getTag(), "loadAd initObservable failed = " + e.getMessage());
    }

    /**
     * Counterpart of dispatchError for success, with the same list order and no callback for ads
     * found only in maxBiddingAds or in no list.
     */
    public void dispatchLoaded(MediationAd ad) {
        AdLoaderManager dispatcher = ((AdManager) this.pool).scheduler;
        if (dispatcher != null) {
            if (dispatcher.adManager.concurrentAds.contains(ad) || dispatcher.adManager.serialAds.contains(ad)) {
                dispatcher.waterfallLoader.onAdBidSuccess(ad);
            } else if (dispatcher.adManager.biddingAds.contains(ad)) {
                dispatcher.biddingLoader.onAdBidSuccess(ad);
            } else if (dispatcher.adManager.maxBiddingAds.contains(ad)) {
                // no dispatch for these ads
            }
        }
    }

    /**
     * Same gating as bidAd. The initialized path calls onFloor, while the uninitialized path
     * resumes through floorCallback, which calls this method again after init succeeds, so the
     * deferred request passes the same checks a second time.
     */
    public void setFloorPrice(Activity activity, String placementId, FloorListener floorListener) {
        if (this.adapter == null) {
            AdLog.LogD(getTag(), getClass().getName() + " bidAd failed: mAdapter is null");
            return;
        }
        if (this.state == AdState.SHOWING) {
            AdLog.LogD(getTag(), getClass().getName() + " setFloorPrice failed: this AD is showing");
            if (floorListener.shouldReportError()) {
                reportError(this, AdapterErrorBuilder.buildLoadCheckError(this.placementAdType, String.valueOf(this.adapter.getAdNetworkId()), "this AD is showing"));
                return;
            }
        }
        Scheduler scheduler = Schedulers.io();
        AdManager adManager = this.adPool;
        if (adManager != null) {
            scheduler = adManager.getWorkerScheduler();
        }
        AdState adState = this.state;
        if (adState != AdState.NOT_INITIATED && adState != AdState.INIT_FAILED) {
            Observable.<Boolean>create(emitter -> {
                floorListener.onFloor(activity, placementId);
                emitter.onNext(Boolean.TRUE);
                emitter.onComplete();
            }).subscribeOn(scheduler).subscribe(this::logFloorStart, this::logFloorError);
        } else {
            Observable.<Boolean>create(emitter -> startFloorInit(placementId, floorListener, activity, emitter))
                    .subscribeOn(scheduler).subscribe(this::logFloorInitStart, this::logFloorInitError);
        }
    }

    private void logFloorInitError(Throwable e) {
        AdLog.LogD(getTag(), "setFloorPrice init Observable failed = " + e.getMessage());
    }

    private void logFloorInitStart(Boolean flag) {
        AdLog.LogD(getTag(), "setFloorPrice start init AD, PlacementId = " + this.placementId + ", mediationId = " + this.mediationId);
    }

    private void logFloorStart(Boolean flag) {
        AdLog.LogD(getTag(), "setFloorPrice start, PlacementId = " + this.placementId + ", mediationId = " + this.mediationId);
    }

    private void logFloorError(Throwable e) {
        AdLog.LogD(getTag(), "setFloorPrice failed = " + e.getMessage());
    }

    /**
     * Fills the shared floorCallback with this ad, the placement and the listener before
     * installing it, so BidInitCallback can call setFloorPrice again with them. The activity given
     * here goes only to startInit; the second call uses the manager's activity.
     */
    private void startFloorInit(String placementId, FloorListener floorListener, Activity activity, ObservableEmitter<Boolean> emitter) {
        BidInitCallback bidInitCallback = this.floorCallback;
        bidInitCallback.adInstance = this;
        bidInitCallback.placementId = placementId;
        bidInitCallback.listener = floorListener;
        this.initCallback = bidInitCallback;
        startInit(activity);
        emitter.onNext(Boolean.TRUE);
        emitter.onComplete();
    }

    /**
     * Reverse price order, so a higher bidPrice sorts first. For example, this at 2.0 against
     * other at 3.0 gives diff 1.0 and returns 1, so this sorts after. A null argument or equal
     * prices give 0, and an argument that is not a MediationAd throws ClassCastException.
     */
    @Override
    public int compareTo(Object other) {
        MediationAd ad = (MediationAd) other;
        if (ad != null) {
            double diff = ad.bidPrice - this.bidPrice;
            if (diff > 0.0d) {
                return 1;
            }
            if (diff < 0.0d) {
                return -1;
            }
        }
        return 0;
    }
}
