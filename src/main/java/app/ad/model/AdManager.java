/*
 * Manages the ads of one placement. addChannels turns server channel data into mediation ad
 * entries, ranked by eCPM and split into concurrent, serial, bidding and max-bidding lists, and
 * the AdLoaderManager built on this object loads them into adPool. isPoolFull and isPoolEmpty
 * purge expired ads before answering, and tryLoadAds loads only while the pool has room. Expired
 * pool ads and ads given back through destroyAd are told through onAdStatus that they lost the
 * bid. Subclasses supply createAd, startLoad and handleChannels; ad listeners and revenue logging
 * are kept here too.
 */
package app.ad.model;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.ad.AdPlanList;
import com.minovik.sdk.ad.AdPool;
import com.minovik.sdk.mediation.AdapterErrorBuilder;
import com.minovik.sdk.mediation.CustomAdsAdapter;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.server.BiddingChannel;
import com.minovik.sdk.server.Channel;
import com.minovik.sdk.server.EcpmValue;
import com.minovik.sdk.server.Placement;
import com.minovik.sdk.server.ecpmObj;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.AdapterUtils;
import com.minovik.sdk.utils.MinovikInternalError;
import com.minovik.sdk.utils.Utils;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import app.ad.loader.AdLoaderManager;
import app.ad.core.MinovikAdWrapper;
import app.ad.core.NamedThreadFactory;
import app.ads.report.AdEventTracker;
import app.ads.report.AdTypes;
import banner.BannerInstance;
import ad.nativead.NativeInstance;
import app.instance.splash.SplashInstance;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AdManager<T extends MediationAd> extends AdLoader implements AdEventListener {

    /**
     * Supplies a fresh ad object for each channel entry built by addChannels and
     * addBiddingChannel.
     */
    public interface AdFactory<T extends MediationAd> {
        T create();
    }

    public NativeInstance shownNative;
    public BannerInstance shownBanner;
    public SplashInstance shownSplash;
    public ad.mrec.BannerInstance shownMrec;

    /**
     * Holds loaded ads until they are used; the constructor sets its capacity from the placement
     * inventory.
     */
    public AdPool<T> adPool = new AdPool<>();
    /**
     * Every entry built by the last addChannels call, across all four plan lists below.
     */
    public final AdPlanList<T> allAds = new AdPlanList<>();
    public final AdPlanList<T> biddingAds = new AdPlanList<>();
    public final AdPlanList<T> maxBiddingAds = new AdPlanList<>();
    public final AdPlanList<T> concurrentAds = new AdPlanList<>();
    public final AdPlanList<T> serialAds = new AdPlanList<>();
    public Map<MediationAd, MinovikInternalError> errors = new ConcurrentHashMap<>();

    public boolean initialized = false;
    public boolean ready = false;
    /**
     * Set while the app has switched auto update off for the shown banner or MREC.
     */
    public boolean refreshDisabled = false;
    /**
     * 55 minutes in milliseconds (55 × 60 × 1000 = 3,300,000), copied into each new entry's
     * expireDuration.
     */
    public long adTimeout = 55 * 60 * 1000L;

    public AdLoaderManager<T> scheduler = new AdLoaderManager<>(this);
    public Scheduler workerScheduler = null;

    public abstract void handleChannels(List<Channel> channels);

    public long getDisplayInterval() {
        // The placement interval is in seconds and is returned in milliseconds: 30 becomes 30,000.
        return placement.getDisplayInterval() * 1000;
    }

    public boolean isPoolFull() {
        // Expired ads are purged first so they do not count toward a full pool.
        removeExpiredAds();
        return adPool.isFull();
    }

    public boolean isPoolEmpty() {
        removeExpiredAds();
        return adPool.isEmpty();
    }

    public void tryLoadAds() {
        if (!isPoolFull()) {
            loadAds();
        }
    }

    public MinovikAd toMinovikAd(MediationAd ad) {
        // A null ad gets a new wrapper on every call; a non-null ad caches its wrapper, so
        // repeated calls return the same object.
        if(ad==null){
            return new MinovikAdWrapper(ad);
        }else if(null==ad.minovikAd){
            ad.minovikAd = new MinovikAdWrapper(ad);
        }
        return ad.minovikAd;
    }

    public void setPlacementListener(String placement, AbstractAdListener listener) {
        // Null is ignored; otherwise the added list is cleared and this listener becomes the only
        // one, bound to the given slot id.
        if (null != listener) {
            listenerWrapper.adListeners.clear();
            listenerWrapper.adListener = listener;
            listenerWrapper.adSlotId = placement;
            AdLog.LogD("Minovik ListenerWrapper", "setPlacementListener " + placement + ", listener = " + listener);
        }
    }

    public void notifyBidSuccess(MediationAd ad) {
        String price = "0";

        // The reported price sits just below the ad's own bid. Above 0.05 it drops by a random
        // 0.01 to 0.05, so 1.00 becomes 0.95 to 0.99. Above 0.01 and up to 0.05 it drops by
        // exactly 0.01, so 0.03 becomes about 0.02. At 0.01 or below it stays "0".
        if (ad.bidPrice > 0.05) {
            double randomFloat = 0.01 + Math.random() * 0.04;
            price = String.valueOf(ad.bidPrice - randomFloat);
        } else if (0.01 < ad.bidPrice && ad.bidPrice <= 0.05) {
            price = String.valueOf(ad.bidPrice - 0.01);
        }
        AdLog.LogD("Minovik AbstractBidAds", "bidSuccessResult PlacementId = " + ad.placementId + ", unitId = " + ad.unitId + ", price = " + price);
        ad.onAdStatus(true, price);
    }

    public void addPlacementListener(String placement, AbstractAdListener listener) {
        if (null != listener) {
            // Adding also makes this listener the primary one and moves the slot id to this
            // placement.
            listenerWrapper.adListeners.add(listener);
            listenerWrapper.adListener = listener;
            listenerWrapper.adSlotId = placement;
            AdLog.LogD("Minovik ListenerWrapper", "addPlacementListener " + placement + ", listener = " + listener + ", size = " + listenerWrapper.adListeners.size());
        }
    }

    public void notifyBidFail(MediationAd ad) {
        String winPrice = "0";
        // The losing ad is given the current pool ad's bid as the winning price, or "0" when the
        // pool is empty or has no current ad.
        if(!adPool.isEmpty() && adPool.currentAd()!=null) {
            winPrice = String.valueOf(adPool.currentAd().bidPrice);
        }
        AdLog.LogD("Minovik AbstractBidAds", "bidFailResult PlacementId = " + ad.placementId + ", unitId = " + ad.unitId + ", winPrice = " + winPrice);
        ad.onAdStatus(false, winPrice);
    }

    public void removePlacementListener(String placement, AbstractAdListener listener) {
        if (null != listener) {
            listenerWrapper.adListeners.remove(listener);
            // The primary and its slot id are cleared only when the removed listener is the
            // primary.
            if (listenerWrapper.adListener == listener) {
                listenerWrapper.adListener = null;
                listenerWrapper.adSlotId = null;
            }
            AdLog.LogD("Minovik ListenerWrapper", "removePlacementListener " + placement + ", sceneListener = " + listener);
        }
    }

    public void logRevenueEvent(MediationAd mediationAd, AdTypes.AdFormat mediationFormat) {
        if (!AdTypes.enabled) {
            return;
        }
        Bundle firebaseBundle = new Bundle();
        // The bid is divided by 1000 for one impression: 2.5 gives 0.0025, then it is rounded
        // half-up to six decimals.
        double revenue = mediationAd.bidPrice / 1000;
        firebaseBundle.putDouble("revenue", BigDecimal.valueOf(revenue).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue());
        final String mediationName = AdapterUtils.getMediationName(mediationAd.mediationId, mediationAd.networkName);
        firebaseBundle.putString("adn", mediationName);
        firebaseBundle.putString("unitID", mediationAd.unitId);
        firebaseBundle.putString("sceneId", listenerWrapper.sceneId);
        firebaseBundle.putString("adid", mediationAd.placementId);
        firebaseBundle.putString("group", String.valueOf(mediationAd.priority));
        firebaseBundle.putString("ruletype", String.valueOf(MinovikManager.getInstance().getInstallStatus()));
        firebaseBundle.putString("adFormat",mediationFormat.label);
        FirebaseAnalytics.getInstance(MediationUtil.getContext()).logEvent("Ad_Impression_Revenue", firebaseBundle);
        AdLog.LogD("Minovik AbstractBidAds", "Revenue bundle: " + firebaseBundle.toString());
    }

    public AdManager(Placement placement) {
        super(placement);
        adPool.setAdCount(placement.getInventory());
    }

    public void loadAds() {
        // Clears the loading flag; if a valid ad is already pooled, the subclass builds it through
        // createAd.
        loading = false;
        boolean hasAd = !isPoolEmpty();
        if (hasAd) {
            AdLog.LogD("Minovik AbstractBidAds", "loadAds hasAd notifyLoadSuccess PlacementId = " + placement.getId());
            createAd();
        }
        // The scheduler is told whether an ad was ready. A new load round starts only when the
        // scheduler is idle, so repeated calls do not stack rounds.
        scheduler.loadSucceeded = hasAd;
        if (scheduler.isIdle()) {
            scheduler.beginLoad();
        } else {
            AdLog.LogD("Minovik AbstractBidAds", " already has task PlacementId = " + placement.getId());
        }
    }

    public final void onLoadFailed(MediationAd ad, String error) {
        // Adds placement, unit and price to the message before it is logged and forwarded.
        error = error + ", PlacementId = " + ad.placementId + ", UnitID = " + ad.unitId + ", Revenue = " + ad.bidPrice;
        AdLog.LogD("Minovik AbstractBidAds", error);
        notifyBidFail(ad);
        // Resets the unit id to the placement id, as is also done for expired and discarded ads.
        ad.setUnitId(ad.placementId);
        if (scheduler != null) {
            scheduler.onAdLoadFailedResult(ad,
                    AdapterErrorBuilder.buildLoadCheckError(placement.getAdType(), placement.getAdType(), error));
        }
    }

    public void removeExpiredAds() {
        for (T ad : adPool) {
            if(ad==null) {
                continue;
            }
            // An ad stays alive only while expireTime is still ahead of the elapsed-realtime
            // clock; equal counts as expired.
            boolean alive = ad.expireTime - SystemClock.elapsedRealtime() > 0;
            if (!alive) {
                // Each expired ad is logged, removed, told it lost the bid, and has its unit id
                // reset to the placement id.
                AdEventTracker.logEventWithValue(MediationUtil.getContext(), "expired_ad", "unitId", ad.unitId);
                adPool.remove(ad);
                notifyBidFail(ad);
                AdLog.LogD("Minovik AbstractBidAds", "Channel " + ad.mediationId + ": " + ad.unitId + " is expired and remove it from pool, isUseCache: " + ad.available + " PlacementId = " + placement.getId());
                AdLog.LogD("Minovik AbstractBidAds", "after checkExpiryTime adpoll size =" + adPool.size() + " PlacementId = " + placement.getId());
                ad.setUnitId(placement.getId());
            }
        }
    }

    public void destroy() {
        for (T ad : adPool) {
            if(ad==null) {
                continue;
            }
            // Every pooled ad's unit id is reset before the pool is emptied. Unlike
            // removeExpiredAds, no lost-bid report is sent here.
            ad.setUnitId(placement.getId());
        }
        adPool.clear();
        destroyed = true;
        // Done last, after the pool is cleared and the manager is marked destroyed.
        scheduler.release();
    }

    /**
     * Gives a loaded ad back to its network: the pool will not take it.
     */
    public void destroyAd(MediationAd ad, String reason) {
        // Logs the reason, reports a lost bid and resets the unit id; the ad is not removed from
        // adPool here.
        AdLog.LogD("Minovik AbstractBidAds", reason + " PlacementId = " + placement.getId() + ", UnitId = " + ad.unitId);
        notifyBidFail(ad);
        ad.setUnitId(placement.getId());
    }

    public Scheduler getWorkerScheduler() {
        if (workerScheduler == null) {
            // One worker thread per placement with an unbounded queue, so this placement's load
            // tasks run one at a time in submission order.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1,
                    1L, TimeUnit.MINUTES,
                    new LinkedBlockingQueue<Runnable>(),
                    new NamedThreadFactory("Minovik-load-" + placement.getId()));
            // The single thread ends after a minute idle and is recreated for the next task.
            executor.allowCoreThreadTimeOut(true);
            workerScheduler = Schedulers.from(executor);
        }
        return workerScheduler;
    }

    public Activity getActivity() {
        // If the held activity is no longer usable, the newest live tracked activity replaces it.
        // The result is null when there is none.
        if (!Utils.isActivityAvailable(activityRef.get())) {
            activityRef = new WeakReference<>(ActivityTracker.getInstance().getTopActivity());
        }
        return activityRef.get();
    }

    public final void addBiddingChannel(BiddingChannel channel, AdFactory factory, AdPlanList adPlanList, int adType, String servicePlatform) {
        if (channel == null) {
            return;
        }

        CustomAdsAdapter customAdsAdapter = AdapterUtils.getCustomAdsAdapter(channel.getAdPlatformId());
        // Entries are built only for platforms with a registered adapter; other platforms are
        // skipped without notice.
        if (customAdsAdapter != null) {
            MediationAd mediationAd = factory.create();
            mediationAd.networkName = servicePlatform;
            // Unlike ranked entries from addChannels, bidding entries start uninitialized.
            mediationAd.initialized = false;
            mediationAd.adPool = this;
            mediationAd.mediationId = channel.getAdPlatformId();
            mediationAd.unitId = channel.getAdUnitId();

            // Splash entries always get ad type 1 here; others take the type the caller passed.
            if(mediationAd instanceof SplashInstance){
                mediationAd.adType = 1;
            }else{
                mediationAd.adType = adType;
            }
            mediationAd.appKey = channel.getAdAppId();
            mediationAd.placementId = placement.getId();
            mediationAd.placementAdType = placement.getAdType();
            mediationAd.retryCount = 1;
            mediationAd.adapter = customAdsAdapter;
            mediationAd.expireDuration = adTimeout;
            // The channel eCPM serves as both starting bid and floor.
            mediationAd.bidPrice = channel.getEcpm();
            mediationAd.floorPrice = channel.getEcpm();
            mediationAd.pool = this;
            mediationAd.priority = placement.getGroupType();
            adPlanList.addAd(mediationAd);
            // Each entry goes into the caller's plan list and also into allAds.
            allAds.add((T) mediationAd);
        }
    }

    public void addChannels(List<Channel> channels, AdFactory factory) {
        // Every call rebuilds all plan lists from scratch.
        allAds.clear();
        biddingAds.clear();
        maxBiddingAds.clear();
        concurrentAds.clear();
        serialAds.clear();
        // Flattens each channel's eCPM entries into (channel index, entry index, eCPM) triples so
        // all entries can be ranked together.
        List<EcpmValue> list = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            for (int j = 0; j < channels.get(i).getEcpmInfoList().size(); j++) {
                EcpmValue ecpmValue = new EcpmValue(i, j, channels.get(i).getEcpmInfoList().get(j).getEcpm());
                list.add(ecpmValue);
            }
        }
        // Highest eCPM first; equal values keep their input order because the sort is stable.
        Collections.sort(list, new EcpmComparator());
        // At most 1000 triples are used, so 1200 triples still give no more than 1000 entries.
        int num = list.size() < 1000 ? list.size() : 1000;
        // Serial retry counts start at 2 and rise by one per serial entry in eCPM order, so serial
        // entries at eCPM 5, 3 and 1 get 2, 3 and 4. Concurrent entries all get 1.
        int priority = 2;
        for (int m = 0; m < num; m++) {
            Channel channel = channels.get(list.get(m).getChannelIndex());
            // A null channel is looked up as platform -1. Any entry without an adapter is dropped
            // and does not use up a serial retry count.
            CustomAdsAdapter customAdsAdapter = AdapterUtils.getCustomAdsAdapter(channel != null ? channel.getAdPlatformId() : -1);
            if (channel != null && customAdsAdapter != null) {
                ecpmObj ecpmInfo = channel.getEcpmInfoList().get(list.get(m).getEntryIndex());
                T mediationAd = (T) factory.create();
                mediationAd.initialized = true;
                mediationAd.adPool = this;
                mediationAd.mediationId = channel.getAdPlatformId();
                mediationAd.bidPrice = ecpmInfo.getEcpm();
                mediationAd.floorPrice = ecpmInfo.getEcpm();
                mediationAd.unitId = ecpmInfo.getAdUnitId();
                mediationAd.index = ecpmInfo.getIfConcurrency();

                // Splash entries from the two listed platform ids are forced to ad type 1; all
                // others keep the entry's own ad type.
                if(mediationAd instanceof  SplashInstance && (channel.getAdPlatformId() == 10 || channel.getAdPlatformId() == 14)){
                    mediationAd.adType = 1;
                }else{
                    mediationAd.adType = ecpmInfo.getAdType();
                }

                mediationAd.appKey = channel.getPlatformAppId();
                mediationAd.placementId = placement.getId();
                mediationAd.placementAdType = placement.getAdType();
                mediationAd.priority = placement.getGroupType();
                mediationAd.adapter = customAdsAdapter;
                mediationAd.expireDuration = adTimeout;
                mediationAd.pool = this;
                // An ifConcurrency value of 1 sends the entry to the concurrent list; any other
                // value makes it serial.
                if (mediationAd.index == 1) {
                    mediationAd.retryCount = 1;
                    concurrentAds.addAd(mediationAd);
                } else {
                    mediationAd.retryCount = priority;
                    priority++;
                    serialAds.addAd(mediationAd);
                }
                allAds.add(mediationAd);
            }
        }
        // Bidding channels are appended after the ranked entries: these two go to biddingAds and
        // the next one to maxBiddingAds, all with ad type 0.
        addBiddingChannel(placement.getHeliumBidding(), factory, biddingAds, 0, null);
        addBiddingChannel(placement.getMintegralBidding(), factory, biddingAds, 0, null);

        addBiddingChannel(placement.getMaxBidding(), factory, maxBiddingAds, 0, null);

        // For the MREC type string, the two channels in each pair below get ad types 2 and 1; for
        // any other type they get 0. Entries passed "Bidding" carry it as their network name,
        // while the others carry none.
        if (placement.getAdType().equals("MREC\u5e7f\u544a")) {
            addBiddingChannel(placement.getInmobiBidding(), factory, biddingAds, 2, null);
            addBiddingChannel(placement.getInmobiBiddingNative(), factory, biddingAds, 1, null);

            addBiddingChannel(placement.getPangleBidding(), factory, maxBiddingAds, 2, "Bidding");
            addBiddingChannel(placement.getPangleBiddingNative(), factory, maxBiddingAds, 1, "Bidding");
        } else {
            addBiddingChannel(placement.getInmobiBidding(), factory, biddingAds, 0, null);
            addBiddingChannel(placement.getInmobiBiddingNative(), factory, biddingAds, 0, null);

            addBiddingChannel(placement.getPangleBidding(), factory, maxBiddingAds, 0, "Bidding");
            addBiddingChannel(placement.getPangleBiddingNative(), factory, maxBiddingAds, 0, "Bidding");
        }
    }
}
