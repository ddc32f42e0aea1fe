/*
 * Keeps InMobi ad objects in maps keyed by placement id and turns InMobi's listener events into
 * calls on the mediation callbacks. Making a banner or full-screen ad for a placement replaces the
 * earlier one; a replaced banner is destroyed. A banner counts as available only after its own
 * load succeeds. The listener classes are static and reach the current callbacks through the
 * single instance at event time, so a callback set after a load still hears that ad's events.
 * Banner impressions and clicks go to per-placement listener lists instead of the banner callback.
 */
package com.minovik.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ad.model.ActivityTracker;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.minovik.sdk.ad.banner.AdSize;
import com.minovik.sdk.mediation.AdapterErrorBuilder;
import com.minovik.sdk.mediation.BannerAdCallback;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.utils.Utils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * InMobi's ads and listeners per placement, shared by InMobiAdapter and InMobiBannerManager: the
 * SDK start, the banners, the full-screen ads (interstitials and rewarded videos, both InMobi
 * interstitials) and the native ads, each kept under its placement id until destroyed. A bid
 * fetches the ad with its price, the load that follows makes it ready. One callback per kind of ad
 * hears the events, the one set last.
 */
public class InMobiSingleTon {
    /**
     * Adapter name written into error messages, for example "Banner load failed, InMobiAdapter:
     * ...".
     */
    private static final String ADAPTER = "InMobiAdapter";
    /**
     * Created eagerly. The static listener classes read their callbacks through this instance.
     */
    private static final InMobiSingleTon instance = new InMobiSingleTon();

    /**
     * The newest banner of each placement, whether it is still fetching or already loaded.
     */
    private final Map<String, InMobiBanner> banners = new ConcurrentHashMap<>();
    /**
     * Placements whose current banner finished loading. An entry is cleared whenever a new banner
     * replaces the old one, so a banner still fetching is never handed out.
     */
    private final Set<String> loadedBanners = ConcurrentHashMap.newKeySet();
    /**
     * Per-placement listener lists. A copy-on-write list lets listeners be added while an event is
     * looping over them.
     */
    private final Map<String, List<InMobiBannerCallback>> bannerListeners = new ConcurrentHashMap<>();
    /**
     * Interstitials and rewarded videos share this map, so a placement id holds one full-screen
     * ad, the last one made.
     */
    private final Map<String, InMobiInterstitial> fullScreenAds = new ConcurrentHashMap<>();
    private final Map<String, InMobiNative> natives = new ConcurrentHashMap<>();
    /**
     * Plain fields replaced by the setters and read by the listeners when each event arrives.
     */
    private BannerAdCallback bannerCallback;
    private InMobiInterstitialCallback interstitialCallback;
    private InMobiVideoCallback videoCallback;

    public static InMobiSingleTon getInstance() {
        return instance;
    }

    /**
     * Reports initSuccess when InMobi passes no error, and otherwise initFailed with the error's
     * message. The third argument is passed as null.
     */
    public void init(Activity activity, String accountId, InMobiInitCallback callback) {
        InMobiSdk.init(activity, accountId, null, error -> {
            if (error == null) {
                callback.initSuccess();
            } else {
                callback.initFailed(error.getMessage());
            }
        });
    }

    /**
     * InMobi's placement ids are numbers; one that isn't becomes -1, which InMobi refuses.
     */
    private static long placementId(String placement) {
        // Example: "12345" gives 12345, while "abc", "" or null all give -1, since Long.parseLong
        // throws NumberFormatException for each of them.
        try {
            return Long.parseLong(placement);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // Banners

    public void setBannerCallback(BannerAdCallback callback) {
        bannerCallback = callback;
    }

    public void addBannerListener(String placement, InMobiBannerCallback listener) {
        // The list is created once per placement. Adding the same listener twice means it is told
        // each event twice.
        bannerListeners.computeIfAbsent(placement, p -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /**
     * Fetches a banner for its bid; loadBanner then loads it.
     */
    public void bidBanner(String placement, AdSize size) {
        // Listeners of the placement are dropped before the new bid, so they must be added after
        // bidBanner for the new banner's events to reach them.
        bannerListeners.remove(placement);
        InMobiBanner banner = newBanner(placement, size);
        // Only fetches; onAdFetchSuccessful then reports the bid price, and loadBanner finishes
        // the same banner.
        banner.getPreloadManager().preload();
    }

    public void loadBanner(String placement, AdSize size) {
        // A banner left by a bid is finished through its preload manager. Without one, a fresh
        // banner is made and loaded directly, with no bid step.
        InMobiBanner banner = banners.get(placement);
        if (banner == null) {
            banner = newBanner(placement, size);
            banner.load();
        } else {
            banner.getPreloadManager().load();
        }
    }

    private InMobiBanner newBanner(String placement, AdSize size) {
        Context context = MediationUtil.getContext();
        InMobiBanner banner = new InMobiBanner(context, placementId(placement));
        // A negative width means full width. Example: width -1 and height 50 give MATCH_PARENT by
        // dp2px(50) pixels.
        int width = size.getWidth() < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : Utils.dp2px(context, size.getWidth());
        banner.setLayoutParams(new FrameLayout.LayoutParams(width, Utils.dp2px(context, size.getHeight())));
        banner.setListener(new BannerListener(placement));
        // Cleared before the new banner is stored, so the placement is not reported available
        // until this banner loads.
        loadedBanners.remove(placement);
        InMobiBanner old = banners.put(placement, banner);
        if (old != null) {
            // The replaced banner is destroyed on the calling thread, unlike destroyBanner, which
            // posts the destroy to the UI thread.
            old.destroy();
        }
        return banner;
    }

    /**
     * A loaded banner of the placement; null when there is none.
     */
    public InMobiBanner getBannerAd(String placement) {
        // Example: a placement whose banner was bid but not yet loaded returns null here, even
        // though banners holds it.
        return loadedBanners.contains(placement) ? banners.get(placement) : null;
    }

    public boolean isBannerAdAvailable(String placement) {
        return getBannerAd(placement) != null;
    }

    public void setAutoUpdate(String placement, boolean autoUpdate) {
        InMobiBanner banner = banners.get(placement);
        // With no banner for the placement, this call does nothing.
        if (banner != null) {
            banner.setEnableAutoRefresh(autoUpdate);
        }
    }

    public void destroyBanner(String placement) {
        loadedBanners.remove(placement);
        bannerListeners.remove(placement);
        InMobiBanner banner = banners.remove(placement);
        if (banner != null) {
            // The map entries are removed at once, so the placement is unavailable immediately;
            // only the destroy call waits for the UI thread.
            MediationUtil.runOnUiThread(banner::destroy);
        }
    }

    private class BannerListener extends BannerAdEventListener {
        private final String placement;

        BannerListener(String placement) {
            this.placement = placement;
        }

        @Override
        public void onAdFetchSuccessful(InMobiBanner ad, AdMetaInfo info) {
            // Fetch success is the bid result, and the price goes up as text, for example a bid of
            // 1.25 as "1.25".
            if (bannerCallback != null) bannerCallback.onBannerAdBidSuccess(String.valueOf(info.getBid()));
        }

        @Override
        public void onAdFetchFailed(InMobiBanner ad, InMobiAdRequestStatus status) {
            if (bannerCallback != null) {
                // Fetch failures are reported as bid failures built as load-check errors, with
                // code -1, so they are not marked as coming from the network.
                bannerCallback.onBannerAdBidFailed(AdapterErrorBuilder.buildLoadCheckError("Banner", ADAPTER, status.getMessage()));
            }
        }

        @Override
        public void onAdLoadSucceeded(InMobiBanner ad, AdMetaInfo info) {
            // The placement is marked loaded before the callback runs, so the callback can already
            // fetch the banner with getBannerAd.
            loadedBanners.add(placement);
            // The banner view goes up with its bid as the price, available set to false and a null
            // network name.
            if (bannerCallback != null) bannerCallback.onBannerAdLoadSuccess(ad, info.getBid(), false, null);
        }

        @Override
        public void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status) {
            if (bannerCallback != null) {
                // The error has no code, so it is not marked as coming from the network.
                bannerCallback.onBannerAdLoadFailed(AdapterErrorBuilder.buildLoadError("Banner", ADAPTER, status.getMessage()));
            }
        }

        @Override
        public void onAdImpression(InMobiBanner ad) {
            // Only listeners of this placement are told; when the placement has none, the event
            // goes nowhere.
            List<InMobiBannerCallback> listeners = bannerListeners.get(placement);
            if (listeners != null) {
                for (InMobiBannerCallback listener : listeners) listener.onAdDisplayed(placement);
            }
        }

        @Override
        public void onAdClicked(InMobiBanner ad, Map<Object, Object> params) {
            List<InMobiBannerCallback> listeners = bannerListeners.get(placement);
            if (listeners != null) {
                for (InMobiBannerCallback listener : listeners) listener.onAdClick(placement);
            }
        }
    }

    // Interstitials and rewarded videos

    public void setInterstitialAdCallback(InMobiInterstitialCallback callback) {
        interstitialCallback = callback;
    }

    public void setVideoAdCallback(InMobiVideoCallback callback) {
        videoCallback = callback;
    }

    public void bidInterstitial(String placement, IsListener listener) {
        // The listener passed here handles the fetched ad's events. A later loadInterstitial keeps
        // this listener, because its new IsListener is used only when no ad exists.
        newFullScreenAd(placement, listener).getPreloadManager().preload();
    }

    public void bidRewardedVideo(String placement, RvListener listener) {
        newFullScreenAd(placement, listener).getPreloadManager().preload();
    }

    public void loadInterstitial(String placement) {
        loadFullScreenAd(placement, new IsListener(placement));
    }

    public void loadRewardedVideo(String placement) {
        loadFullScreenAd(placement, new RvListener(placement));
    }

    /**
     * True only when the stored ad reports ready. Because of the shared map, it answers for
     * whichever full-screen ad the placement holds.
     */
    public boolean isInterstitialAvailable(String placement) {
        InMobiInterstitial ad = fullScreenAds.get(placement);
        return ad != null && ad.isReady();
    }

    public boolean isRewardedVideoAvailable(String placement) {
        return isInterstitialAvailable(placement);
    }

    public void showInterstitial(String placement) {
        InMobiInterstitial ad = fullScreenAds.get(placement);
        if (ad != null) {
            // The show is posted to the UI thread. With no ad for the placement, nothing happens.
            MediationUtil.runOnUiThread(ad::show);
        }
    }

    public void showRewardedVideo(String placement) {
        showInterstitial(placement);
    }

    public void removeInterstitial(String placement) {
        // Only the map entry is removed; the ad object is not destroyed here.
        fullScreenAds.remove(placement);
    }

    public void removeRewardedVideo(String placement) {
        fullScreenAds.remove(placement);
    }

    /**
     * A bid's ad is loaded; without one a new ad is fetched and loaded.
     */
    private void loadFullScreenAd(String placement, InterstitialAdEventListener listener) {
        // An ad left by a bid is finished through its preload manager. Otherwise a new ad is made
        // with the given listener and loaded directly.
        InMobiInterstitial ad = fullScreenAds.get(placement);
        if (ad == null) {
            ad = newFullScreenAd(placement, listener);
            ad.load();
        } else {
            ad.getPreloadManager().load();
        }
    }

    /**
     * Made in the activity on top, which it is shown over.
     */
    private InMobiInterstitial newFullScreenAd(String placement, InterstitialAdEventListener listener) {
        Activity top = ActivityTracker.getInstance().getTopActivity();
        // Falls back to the application context when the tracker has no activity on top.
        Context context = top != null ? top : MediationUtil.getContext();
        InMobiInterstitial ad = new InMobiInterstitial(context, placementId(placement), listener);
        // Replaces any earlier ad of the placement without destroying it.
        fullScreenAds.put(placement, ad);
        return ad;
    }

    /**
     * Tells a shown interstitial's events to the interstitial callback.
     */
    public static class IsListener extends InterstitialAdEventListener {
        protected final String placement;

        public IsListener(String placement) {
            this.placement = placement;
        }

        /**
         * Read on every event rather than stored, so a subclass can redirect the events and a
         * newly set callback takes effect at once.
         */
        InMobiInterstitialCallback callback() {
            return instance.interstitialCallback;
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial ad, AdMetaInfo info) {
            if (callback() != null) callback().onAdDisplayed(placement);
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial ad) {
            if (callback() != null) callback().onAdDisplayFailed(placement);
        }

        @Override
        public void onAdClicked(InMobiInterstitial ad, Map<Object, Object> params) {
            if (callback() != null) callback().onAdClicked(placement);
        }

        @Override
        public void onAdDismissed(InMobiInterstitial ad) {
            if (callback() != null) callback().onAdDismissed(placement);
        }
    }

    /**
     * Tells a shown rewarded video's events, and its reward, to the video callback.
     */
    public static class RvListener extends IsListener {
        public RvListener(String placement) {
            super(placement);
        }

        @Override
        InMobiInterstitialCallback callback() {
            // Rewarded videos send their displayed, failed, clicked and dismissed events to the
            // video callback; for this return to compile, InMobiVideoCallback must be an
            // InMobiInterstitialCallback.
            return instance.videoCallback;
        }

        @Override
        public void onRewardsUnlocked(InMobiInterstitial ad, Map<Object, Object> rewards) {
            // Only the placement goes up with the reward; the rewards map InMobi passes is not
            // forwarded.
            if (instance.videoCallback != null) instance.videoCallback.onAdRewarded(placement);
        }
    }

    // Native ads

    public void loadNative(String placement, NaListener listener) {
        // The caller's listener handles this ad's events. A native already stored for the
        // placement is replaced without being destroyed.
        InMobiNative ad = new InMobiNative(MediationUtil.getContext(), placementId(placement), listener);
        natives.put(placement, ad);
        ad.load();
    }

    public InMobiNative getNativeAd(String placement) {
        return natives.get(placement);
    }

    public void destroyNative(String placement) {
        InMobiNative ad = natives.remove(placement);
        if (ad != null) {
            // Destroyed on the calling thread after being removed from the map.
            ad.destroy();
        }
    }

    /**
     * The listener of one placement's native ad.
     */
    public static class NaListener extends NativeAdEventListener {
        /**
         * Holds only the placement it was made for; this class overrides none of
         * NativeAdEventListener's events.
         */
        protected final String placement;

        public NaListener(String placement) {
            this.placement = placement;
        }
    }
}
