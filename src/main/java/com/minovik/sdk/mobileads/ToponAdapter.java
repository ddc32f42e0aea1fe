/*
 * Connects the mediation layer's CustomAdsAdapter contract to the AnyThink SDK for rewarded video,
 * interstitial, banner, native and splash ads. Each format keeps its SDK objects in a concurrent
 * map keyed by ad unit id. A load creates or reuses that object and lets SDK listeners turn events
 * into mediation callbacks. Show and availability checks read the same maps, and destroy calls
 * remove entries. Splash ads are served as native ads: they load through the shared ATNative map,
 * render into a NativeAdView at load time, and showSplashAd moves that view into the caller's
 * container. The expected order per unit is init, load, show or register, then destroy.
 */
package com.minovik.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.facebook.ads.AudienceNetworkAds;
import com.minovik.sdk.InitCallback;
import com.minovik.sdk.internal.layer.LayerInfo;
import com.minovik.sdk.ad.nativead.NativeAdView;
import com.minovik.sdk.ad.nativead.NativeIconView;
import com.minovik.sdk.ad.nativead.NativeMediaView;
import com.minovik.sdk.mediation.AdapterErrorBuilder;
import com.minovik.sdk.mediation.AdnAdInfo;
import com.minovik.sdk.mediation.BannerAdCallback;
import com.minovik.sdk.mediation.CustomAdsAdapter;
import com.minovik.sdk.mediation.InterstitialAdCallback;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.mediation.NativeAdCallback;
import com.minovik.sdk.mediation.RewardedVideoCallback;
import com.minovik.sdk.mediation.SplashAdCallback;
import com.minovik.sdk.mobileads.topon.R;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.Error;
import com.minovik.sdk.utils.HandlerUtils;
import com.minovik.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Adapter whose per-unit maps are the only state shared between load, show, availability and
 * destroy calls. SDK listener objects are inner classes so they can read those maps when their
 * events arrive.
 */
public class ToponAdapter
        extends CustomAdsAdapter {
    private static final String TAG = "ToponAdapter";

    /**
     * Rewarded video objects by ad unit id. An entry is added on the first load and removed on
     * show or destroy, so each shown ad is followed by a fresh object on the next load.
     */
    private final ConcurrentHashMap<String, ATRewardVideoAd> rewardAds = new ConcurrentHashMap<>();
    /**
     * Interstitial objects by ad unit id. Unlike rewarded video, show leaves the entry in place,
     * so later loads reuse the same object and its original listener.
     */
    private final ConcurrentHashMap<String, ATInterstitial> interstitialAds = new ConcurrentHashMap<>();
    /**
     * Native loaders by ad unit id, shared by native and splash requests. A native load and a
     * splash load with the same unit id therefore reuse one ATNative and replace each other's
     * listener.
     */
    private final ConcurrentHashMap<String, ATNative> nativeAds = new ConcurrentHashMap<>();
    /**
     * One reusable SDK container view per ad unit id. It is filled by registerNativeAdView,
     * located again by showSplashAd, and removed and destroyed by destroyNativeAd.
     */
    private ConcurrentHashMap<String, ATNativeAdView> nativeAdsViews = new ConcurrentHashMap<>();
    /**
     * Banner views by ad unit id. The view handed to the callback on success is the one stored
     * here, and it stays here until destroyBannerAd removes it.
     */
    private final ConcurrentMap<String, ATBannerView> mBannerAds
            = new ConcurrentHashMap<>();

    @Override
    public void initRewardedVideo(Activity activity, Map<String, Object> setting, RewardedVideoCallback callback) {
        super.initRewardedVideo(activity,setting,callback);
        // Each init method defers SDK setup to the base class's initAd and only maps its success
        // or error onto the format-specific callback. The error text is the Error's toString,
        // wrapped by AdapterErrorBuilder with the format label.
        initAd(activity, setting, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onRewardedVideoInitSuccess();
                }
            }

            @Override
            public void onError(Error error) {
                if (callback != null) {
                    callback.onRewardedVideoInitFailed(
                            AdapterErrorBuilder.buildInitError("Rewarded Video",mAdapterName,error.toString()));
                }
            }
        });
    }

    @Override
    public void initNativeAd(Activity activity, Map<String, Object> setting, NativeAdCallback callback) {
        super.initNativeAd(activity, setting, callback);
        // Same init path as rewarded video, reported through the native init callbacks with the
        // "Native" label.
        initAd(activity, setting, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onNativeAdInitSuccess();
                }
            }

            @Override
            public void onError(Error error) {
                if (callback != null) {
                    callback.onNativeAdInitFailed(
                            AdapterErrorBuilder.buildInitError("Native",mAdapterName,error.toString()));
                }
            }
        });
    }

    @Override
    public void initBannerAd(Activity activity, Map<String, Object> setting, BannerAdCallback callback) {
        super.initBannerAd(activity, setting, callback);
        // Same init path as the other formats, reported through the banner init callbacks with the
        // "Banner" label.
        initAd(activity, setting, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onBannerAdInitSuccess();
                }
            }

            @Override
            public void onError(Error error) {
                if (callback != null) {
                    callback.onBannerAdInitFailed(
                            AdapterErrorBuilder.buildInitError("Banner",mAdapterName,error.toString()));
                }
            }
        });
    }

    @Override
    public void loadBannerAd(Activity activity, String adUnitId, Map<String, Object> setting, BannerAdCallback callback) {
        super.loadBannerAd(activity, adUnitId, setting, callback);
        // The load is refused when check reports a problem with the unit id, or when the activity
        // is missing or already finishing. The failure carries the check message, which is the
        // text returned by check even when the activity caused the refusal.
        String check = check(adUnitId);
        if (!TextUtils.isEmpty(check) || activity == null || activity.isFinishing()) {
            if (callback != null) {
                callback.onBannerAdLoadFailed(
                        AdapterErrorBuilder.buildLoadCheckError("Banner",mAdapterName,check));
            }
            return;
        }

        // A banner view is built only once per unit. Later loads reuse it with the size and layout
        // params chosen at creation, and any new size in setting is ignored until the unit is
        // destroyed.
        ATBannerView topBannerAd = mBannerAds.get(adUnitId);
        if (topBannerAd == null) {
            topBannerAd = new ATBannerView(MediationUtil.getContext());
            topBannerAd.setPlacementId(adUnitId);
            Map<String, Object> auto = new HashMap<>();
            String desc = MediationUtil.getBannerDesc(setting);
            // The description string picks the size passed to the SDK as local extras. For
            // example, "LEADERBOARD" gives width 728 and height 90, "RECTANGLE" gives 300 by 250,
            // and "BANNER" or any unknown value gives 300 by 50.
            switch (desc){
                case "BANNER":
                    auto.put("key_height", 50);
                    auto.put("key_width", 300);
                    break;
                case "LEADERBOARD":
                    auto.put("key_height", 90);
                    auto.put("key_width", 728);
                    break;
                case "RECTANGLE":
                    auto.put("key_height", 250);
                    auto.put("key_width", 300);
                    break;
                default:
                    auto.put("key_height", 50);
                    auto.put("key_width", 300);
                    break;
            }
            topBannerAd.setLocalExtra(auto);
            // Layout params come from the mediation settings and are set before the view is
            // cached, so the view handed to the publisher later already carries them.
            topBannerAd.setLayoutParams(MediationUtil.getBannerLayoutParams(setting));
            mBannerAds.put(adUnitId, topBannerAd);
        }
        // The listener is replaced on every load, so banner events always go to the callback and
        // unit of the latest load, even for a cached view.
        topBannerAd.setBannerAdListener(new TopOnBannerListener(callback,adUnitId));
        topBannerAd.loadAd();
    }


    @Override
    public boolean isBannerAdAvailable(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        // This returns true only when a banner view exists for the unit and the SDK reports an ad
        // ready in it.
        ATBannerView topBannerAd = mBannerAds.get(adUnitId);
        return topBannerAd != null && topBannerAd.checkAdStatus().isReady();
    }

    @Override
    public void setAutoUpdate(Activity activity, String adUnitId, boolean autoUpdate) {
        // Forwards the request to the base class without applying the flag to the ATBannerView.
        super.setAutoUpdate(activity, adUnitId, autoUpdate);
    }

    @Override
    public void destroyBannerAd(String adUnitId) {
        super.destroyBannerAd(adUnitId);
        // The entry is removed at once on the calling thread, so isBannerAdAvailable returns false
        // immediately. The view itself is destroyed later on the UI thread, where Android requires
        // view work to happen.
        final ATBannerView removed = mBannerAds.remove(adUnitId);
        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (removed != null) {
                    removed.destroy();
                }
            }
        });
    }

    @Override
    public void bidBannerResult(String payloadInfo, boolean success, String adUnitId) {
        // Bid results and bid requests for banners go straight to the base class; this adapter
        // adds no bidding logic of its own.
        super.bidBannerResult(payloadInfo, success,adUnitId);
    }

    @Override
    public void bidBannerAd(Activity activity, String adUnitId, Map<String, Object> setting, BannerAdCallback callback) {
        super.bidBannerAd(activity, adUnitId, setting, callback);
    }

    @Override
    public void initInterstitialAd(Activity activity, Map<String, Object> setting, InterstitialAdCallback callback) {
        super.initInterstitialAd(activity, setting, callback);
        // Same init path as the other formats, reported through the interstitial init callbacks
        // with the "Interstitial" label.
        initAd(activity, setting, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onInterstitialAdInitSuccess();
                }
            }

            @Override
            public void onError(Error error) {
                if (callback != null) {
                    callback.onInterstitialAdInitFailed(
                            AdapterErrorBuilder.buildInitError("Interstitial",mAdapterName,error.toString()));
                }
            }
        });
    }

    @Override
    public void loadRewardedVideo(Activity activity, String adUnitId, Map<String, Object> map, RewardedVideoCallback callback) {
        super.loadRewardedVideo(activity, adUnitId, map, callback);
        String check = check(adUnitId);
        if (!TextUtils.isEmpty(check)) {
            if (callback != null) {
                callback.onRewardedVideoLoadFailed(
                        AdapterErrorBuilder.buildLoadCheckError("Rewarded Video",mAdapterName,check));
            }
            return;
        }

        // When a ready ad is already cached, the load reports success at once with the (true,
        // null) overload and starts no new SDK request.
        if (isRewardedVideoAvailable(adUnitId)) {
            if (callback != null) {
                callback.onRewardedVideoLoadSuccess(true,null);
            }
            return;
        }

        // The listener is attached only when the ad object is created, so it keeps the callback
        // passed with that first load. Later loads of the same cached object report to that
        // captured callback.
        ATRewardVideoAd ad = rewardAds.get(adUnitId);
        if (ad == null) {
            ad = new ATRewardVideoAd(MediationUtil.getContext(), adUnitId);
            final ATRewardVideoAd finalRewardedAd = ad;
            ad.setAdListener(new ATRewardVideoListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    if (callback != null) {
                        // A load event is confirmed against checkAdStatus before success is
                        // reported; an ad that is not ready is turned into a load failure with "ad
                        // no load".
                        ATAdStatusInfo atAdStatusInfo = finalRewardedAd.checkAdStatus();
                        if (atAdStatusInfo.isReady()) {
                            ATAdInfo ATTopAdInfo = atAdStatusInfo.getATTopAdInfo();
                            // eCPM and network type come from the top ad info and fall back to 0
                            // and null when the SDK gives none. For example, an ecpm of 2.5 from
                            // the top ad is passed through as 2.5.
                            double ecpm = ATTopAdInfo != null ? ATTopAdInfo.getEcpm() : 0;
                            String adNetworkType = ATTopAdInfo != null ? ATTopAdInfo.getAdNetworkType() : null;
                            callback.onRewardedVideoLoadSuccess(ecpm,false, adNetworkType);
                        } else {
                            callback.onRewardedVideoLoadFailed(
                                    AdapterErrorBuilder.buildLoadCheckError("Rewarded Video",mAdapterName,"ad no load"));
                        }
                    }
                }

                @Override
                public void onRewardedVideoAdFailed(AdError adError) {
                    if (callback != null) {
                        callback.onRewardedVideoLoadFailed(
                                AdapterErrorBuilder.buildLoadError("Rewarded Video",mAdapterName, adError.getFullErrorInfo()));
                    }
                }

                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                    // Playback start counts as both the show success and the video start, reported
                    // in that order.
                    if (callback != null) {
                        callback.onRewardedVideoAdShowSuccess();
                        callback.onRewardedVideoAdStarted();
                    }
                }

                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                    if (callback != null) {
                        callback.onRewardedVideoAdEnded();
                    }
                }

                @Override
                public void onRewardedVideoAdPlayFailed(AdError errorInfo, ATAdInfo entity) {
                    if (callback != null) {
                        callback.onRewardedVideoAdShowFailed(
                                AdapterErrorBuilder.buildShowError("Rewarded Video",mAdapterName, errorInfo.getFullErrorInfo()));
                    }
                }

                @Override
                public void onRewardedVideoAdClosed(ATAdInfo entity) {
                    if (callback != null) {
                        callback.onRewardedVideoAdClosed();
                    }
                }

                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                    if (callback != null) {
                        callback.onRewardedVideoAdClicked();
                    }
                }

                @Override
                public void onReward(ATAdInfo entity) {
                    if (callback != null) {
                        callback.onRewardedVideoAdRewarded();
                    }
                }

            });
            // The object is cached only after its listener is attached, so any lookup of the map
            // finds an ad that already reports events.
            rewardAds.put(adUnitId, ad);
        }
        // Loading runs for both new and reused objects; for a reused one this starts a new request
        // on the existing SDK instance.
        ad.load();
    }

    @Override
    public boolean isRewardedVideoAvailable(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        // Available only when an object is cached for the unit and the SDK reports it ready. This
        // is false after show, because show removes the entry.
        ATRewardVideoAd ad = rewardAds.get(adUnitId);
        return ad != null && ad.isAdReady();
    }

    @Override
    public void showRewardedVideo(Activity activity, String adUnitId, RewardedVideoCallback callback) {
        super.showRewardedVideo(activity, adUnitId, callback);
        // This check variant also takes the activity, so a bad unit id or activity fails the show
        // before any map lookup.
        String check = check(activity, adUnitId);
        if (!TextUtils.isEmpty(check)) {
            if (callback != null) {
                callback.onRewardedVideoAdShowFailed(
                        AdapterErrorBuilder.buildShowError("Rewarded Video",mAdapterName, check));
            }
            return;
        }

        // Removing on show means a second show without a new load fails with "ad not load". It
        // also means the next load builds a new object and listener.
        ATRewardVideoAd ad = rewardAds.remove(adUnitId);
        if (ad != null) {
            ad.show(activity);
        } else if (callback != null) {
            callback.onRewardedVideoAdShowFailed(
                    AdapterErrorBuilder.buildShowError("Rewarded Video",mAdapterName, "ad not load"));
        }
    }

    @Override
    public void destroyRewardedVideo(String adUnitId) {
        super.destroyRewardedVideo(adUnitId);
        // Only drops the cached object; the SDK object itself gets no destroy call here.
        rewardAds.remove(adUnitId);
    }

    @Override
    public void loadInterstitialAd(Activity activity, String adUnitId, Map<String, Object> map, InterstitialAdCallback callback) {
        super.loadInterstitialAd(activity, adUnitId, map, callback);
        String check = check(adUnitId);
        if (!TextUtils.isEmpty(check)) {
            if (callback != null) {
                callback.onInterstitialAdLoadFailed(
                        AdapterErrorBuilder.buildLoadCheckError("Interstitial",mAdapterName,check));
            }
            return;
        }

        // A ready cached interstitial short-circuits the load with immediate success, as for
        // rewarded video.
        if (isInterstitialAdAvailable(adUnitId)) {
            if (callback != null) {
                callback.onInterstitialAdLoadSuccess(true,null);
            }
            return;
        }

        // As with rewarded video, the listener and its captured callback are set only when the
        // object is first created for the unit.
        ATInterstitial ad = interstitialAds.get(adUnitId);
        if (ad == null) {
            ad = new ATInterstitial(MediationUtil.getContext(), adUnitId);
            final ATInterstitial finalInterstitialAd = ad;
            ad.setAdListener(new ATInterstitialListener() {
                @Override
                public void onInterstitialAdClicked(ATAdInfo entity) {
                    if (callback != null) {
                        callback.onInterstitialAdClicked();
                    }
                }

                @Override
                public void onInterstitialAdShow(ATAdInfo entity) {
                    if (callback != null) {
                        callback.onInterstitialAdShowSuccess();
                    }
                }

                @Override
                public void onInterstitialAdClose(ATAdInfo entity) {
                    if (callback != null) {
                        callback.onInterstitialAdClosed();
                    }
                }

                @Override
                public void onInterstitialAdLoadFail(AdError adError) {
                    if (callback != null) {
                        callback.onInterstitialAdLoadFailed(
                                AdapterErrorBuilder.buildLoadError("Interstitial",mAdapterName, adError.getFullErrorInfo()));
                    }
                }

                @Override
                public void onInterstitialAdLoaded() {
                    if (callback != null) {
                        // Success is reported only if the SDK confirms readiness. eCPM defaults to
                        // 0 and network type to null when the top ad info is missing.
                        ATAdStatusInfo ATAdStatusInfo= finalInterstitialAd.checkAdStatus();
                        if(ATAdStatusInfo.isReady()){
                            ATAdInfo ATTopAdInfo = ATAdStatusInfo.getATTopAdInfo();
                            String adNetworkType = ATTopAdInfo != null? ATTopAdInfo.getAdNetworkType() : null;
                            double ecpm = ATTopAdInfo!= null? ATTopAdInfo.getEcpm() : 0;
                            callback.onInterstitialAdLoadSuccess(ecpm,false, adNetworkType);
                        }else {
                            callback.onInterstitialAdLoadFailed(
                                    AdapterErrorBuilder.buildLoadCheckError("Interstitial",mAdapterName,"ad no load"));
                        }
                    }
                }

                // Video start and end events of interstitials are not forwarded to the mediation
                // callback.
                @Override
                public void onInterstitialAdVideoStart(ATAdInfo entity) {

                }

                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo entity) {

                }

                @Override
                public void onInterstitialAdVideoError(AdError adError) {
                    if (callback != null) {
                        callback.onInterstitialAdShowFailed(
                                AdapterErrorBuilder.buildInitError("Interstitial",mAdapterName, adError.getFullErrorInfo()));
                    }
                }
            });
            interstitialAds.put(adUnitId, ad);
        }
        ad.load();
    }

    @Override
    public void showInterstitialAd(Activity activity, String adUnitId, InterstitialAdCallback callback) {
        super.showInterstitialAd(activity, adUnitId, callback);
        String check = check(activity, adUnitId);
        if (!TextUtils.isEmpty(check)) {
            if (callback != null) {
                callback.onInterstitialAdShowFailed(
                        AdapterErrorBuilder.buildShowError("Interstitial",mAdapterName, check));
            }
            return;
        }

        // The cached object is kept after show, so availability afterwards depends only on what
        // the SDK's isAdReady reports.
        ATInterstitial ad = interstitialAds.get(adUnitId);
        if (ad != null) {
            ad.show(activity);
        } else if (callback != null) {
            callback.onInterstitialAdShowFailed(
                    AdapterErrorBuilder.buildShowError("Interstitial",mAdapterName, adUnitId + " Ad Not load"));
        }
    }

    @Override
    public boolean isInterstitialAdAvailable(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        // Availability requires both a cached object and SDK readiness; an empty unit id is never
        // available.
        ATInterstitial ad = interstitialAds.get(adUnitId);
        return ad != null && ad.isAdReady();
    }

    @Override
    public void destroyInterstitialAd(String adUnitId) {
        super.destroyInterstitialAd(adUnitId);
        // Removes the cached object so the next load creates a new one with a new listener.
        interstitialAds.remove(adUnitId);
    }

    @Override
    public void loadNativeAd(Activity activity, String adUnitId, Map<String, Object> map, NativeAdCallback callback) {
        super.loadNativeAd(activity, adUnitId, map, callback);
        String check = check(adUnitId);
        if (!TextUtils.isEmpty(check)) {
            if (callback != null) {
                callback.onNativeAdLoadFailed(
                        AdapterErrorBuilder.buildLoadCheckError("Native",mAdapterName,check));
            }
            return;
        }

        // A fresh listener is built on every load, so native load results go to this call's
        // callback. Its splash callback is null, which selects the native branch in
        // ATNativeListener.
        ATNativeListener listener = new ATNativeListener(adUnitId, callback,null);
        ATNative ATNative = nativeAds.get(adUnitId);
        if (ATNative == null) {
            ATNative = new ATNative(MediationUtil.getContext(), adUnitId, listener);
            nativeAds.put(adUnitId, ATNative);
        } else {
            // A reused loader gets the new listener, which replaces any earlier native or splash
            // listener for the same unit id.
            ATNative.setAdListener(listener);
        }
        ATNative.makeAdRequest();
    }

    @Override
    public void registerNativeAdView(String adUnitId, NativeAdView layerInfo, AdnAdInfo adnAdInfo, Map<String, Object> map,
                                     NativeAdCallback callback) {
        // The public entry passes no splash callback, so impression and click events from this
        // registration go to the native callback.
        registerNativeAdView(adUnitId,layerInfo,adnAdInfo,map,callback,null);
    }

    private void registerNativeAdView(String adUnitId, NativeAdView layerInfo, AdnAdInfo adnAdInfo, Map<String, Object> map,
                                      NativeAdCallback callback, SplashAdCallback splashAdCallback) {
        AdLog.LogD(TAG,"Native registerNativeAdView: " + adUnitId );
        // Nothing happens when either the target view or the ad info is null.
        if (layerInfo != null && adnAdInfo != null) {
            // The target view is detached from its current parent first, because it may be reused
            // from an earlier registration or splash.
            if (layerInfo.getParent() != null) {
                ViewParent parent = layerInfo.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(layerInfo);
                }
            }
            RelativeLayout customView;
            // The cast requires an AdnAdInfo built by ATNativeListener.onNativeAdLoaded, which
            // stores an AnyThink NativeAd.
            NativeAd nativeAd = (NativeAd) adnAdInfo.getAdnNativeAd();
            // Event listener is set before rendering and prepare, so the new callbacks are in
            // place before any impression or click from this view.
            nativeAd.setNativeEventListener(new NativeAdListener(callback,splashAdCallback));

            // The caller's own child views are gathered into this RelativeLayout. NativeAdRender
            // later returns it as the ad's view and looks up the template views by id inside it.
            customView = new RelativeLayout(layerInfo.getContext());
            // childCount is read once before the loop, and the loop walks backwards so removing a
            // child does not shift the children still to be visited. Each moved child is inserted
            // at the front, keeping the original order.
            int childCount = layerInfo.getChildCount();
            for (int i = childCount - 1; i >= 0; i--) {
                View childAt = layerInfo.getChildAt(i);
                if (childAt != null && !(childAt instanceof ATNativeAdView)) {
                    layerInfo.removeView(childAt);
                    customView.addView(childAt, 0);
                }
            }

            // The SDK container is cached per unit so showSplashAd and destroyNativeAd can find it
            // again later.
            ATNativeAdView ATNativeAdView= nativeAdsViews.get(adUnitId);
            if(ATNativeAdView == null){
                ATNativeAdView= new ATNativeAdView(MediationUtil.getContext());
                nativeAdsViews.put(adUnitId,ATNativeAdView);
            }

            // Detaching and clearing the reused container lets it be attached to the new target
            // without keeping views from a previous render.
            if(ATNativeAdView.getParent()!=null){
                ((ViewGroup)ATNativeAdView.getParent()).removeView(ATNativeAdView);
            }
            ATNativeAdView.removeAllViews();
            // The renderer receives the gathered caller views, the original target view (for its
            // call-to-action view) and the extras used to build the ad tag.
            nativeAd.renderAdView(ATNativeAdView,new NativeAdRender(customView,layerInfo,map));
            // Prepare is called on the same container that was rendered, and only after rendering.
            nativeAd.prepare(ATNativeAdView);
            // The target view ends up holding the SDK container, which holds the caller's views
            // that were moved out of it.
            layerInfo.addView(ATNativeAdView);
        }
    }

    @Override
    public void destroyNativeAd(String adUnitId, AdnAdInfo adnAdInfo) {
        if(TextUtils.isEmpty(adUnitId)){
            return;
        }

        // Both entries are removed synchronously, so a load callback arriving afterwards finds no
        // loader and reports "ad no load". The SDK objects are destroyed later on the UI thread.
        ATNative ATNative = nativeAds.remove(adUnitId);
        ATNativeAdView ATNativeAdView = nativeAdsViews.remove(adUnitId);
        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(ATNative != null){
                    // Destroys whatever native ad the loader still holds; the loader itself is not
                    // destroyed separately.
                    NativeAd nativeAd = ATNative.getNativeAd();
                    if(nativeAd!=null){
                        nativeAd.destory();
                    }
                }

                if (ATNativeAdView != null) {
                    ATNativeAdView.destory();
                }
            }
        });
    }


    @Override
    public void initSplashAd(Activity activity, Map<String, Object> setting, SplashAdCallback callback) {
        super.initSplashAd(activity, setting, callback);
        // Same init path as the other formats, reported through the splash init callbacks with the
        // "Splash" label.
        initAd(activity, setting, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSplashAdInitSuccess();
                }
            }

            @Override
            public void onError(Error error) {
                if (callback != null) {
                    callback.onSplashAdInitFailed(
                            AdapterErrorBuilder.buildInitError("Splash",mAdapterName,error.toString()));
                }
            }
        });
    }

    @Override
    public void loadSplashAd(Activity activity, String adUnitId, Map<String, Object> setting, SplashAdCallback callback) {
        super.loadSplashAd(activity, adUnitId, setting, callback);
        String check = check(adUnitId);
        if (!TextUtils.isEmpty(check)) {
            if (callback != null) {
                callback.onSplashAdLoadFailed(
                        AdapterErrorBuilder.buildLoadCheckError("Splash",mAdapterName,check));
            }
            return;
        }
        // Splash ads load as native ads. Passing a null native callback makes ATNativeListener
        // take its splash branch, which renders the view at load time.
        ATNativeListener listener = new ATNativeListener(adUnitId, null,callback);
        ATNative ATNative = nativeAds.get(adUnitId);
        if (ATNative == null) {
            ATNative = new ATNative(MediationUtil.getContext(), adUnitId, listener);
            nativeAds.put(adUnitId, ATNative);
        } else {
            ATNative.setAdListener(listener);
        }
        ATNative.makeAdRequest();
    }

    @Override
    public void showSplashAd(Activity activity, String adUnitId, ViewGroup parent, SplashAdCallback callback) {
        super.showSplashAd(activity, adUnitId, parent, callback);
        // The splash view to show is the parent of the cached SDK container, that is the
        // NativeAdView built and registered when the load succeeded.
        ATNativeAdView atNativeAdView = nativeAdsViews.get(adUnitId);
        // If there is no container or parent view, the call does nothing and reports nothing to
        // the callback.
        if (parent != null && atNativeAdView != null && atNativeAdView.getParent() instanceof View) {
            View splashView = (View) atNativeAdView.getParent();
            // The splash view is detached from any previous parent before it is added, since
            // Android views can have only one parent.
            if (splashView.getParent() instanceof ViewGroup) {
                ((ViewGroup) splashView.getParent()).removeView(splashView);
            }
            parent.addView(splashView);
        }
    }

    @Override
    public void destroySplashAd(String adUnitId) {
        super.destroySplashAd(adUnitId);
        // Splash cleanup is the native cleanup for the same unit id, because both formats share
        // the native maps.
        destroyNativeAd(adUnitId,null);
    }

    @Override
    public void initSdk(final InitCallback callback) {
        // mAppKey must hold the app id and app key joined by "#", with the id first. For example
        // "id1#key1" gives appId "id1" and appKey "key1".
        String[] temp = mAppKey.split("#");
        String appId = temp[0];
        String appKey = temp[1];
        // In test mode the device's Android ID is registered as the bidding test device, and
        // integration checking and network debug logging are turned on before init.
        if (testMode) {
            String androidId = Settings.Secure.getString(
                    MediationUtil.getContext().getContentResolver(), "android_id");
            ATSDK.integrationChecking(MediationUtil.getContext());
            ATSDK.setNetworkLogDebug(true);
            ATSDK.setBiddingTestDevice(androidId);
        }
        AdLog.LogD(TAG,"initSdk");
        // ATSDK.init and the success callback run only when Audience Network reports itself as not
        // initialized. Otherwise neither runs and the callback is not called.
        if (!AudienceNetworkAds.isInitialized(MediationUtil.getContext())) {
            AdLog.LogD(TAG,"initSdk isInitialized = false");
            ATSDK.init(MediationUtil.getContext(), appId, appKey);
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    @Override
    public String getMediationVersion() {
        // The version string is read from the AnyThink SDK at runtime.
        return ATSDK.getSDKVersionName();
    }

    @Override
    public int getAdNetworkId() {
        // The id returned here is also stored as the type of each native AdnAdInfo built by
        // ATNativeListener.
        return 14;
    }

    @Override
    public String getAdapterVersion() {
        return "";
    }

    /**
     * Loader listener shared by native and splash requests. The native callback takes priority,
     * and the splash callback is used only when the native one is null, so each result reaches one
     * callback at most.
     */
    private class ATNativeListener implements ATNativeNetworkListener {
        private final String adUnitId;
        private NativeAdCallback callback;
        private SplashAdCallback splashAdCallback;

        public ATNativeListener(String adUnitId, NativeAdCallback callback, SplashAdCallback splashAdCallback) {
            this.adUnitId = adUnitId;
            this.callback = callback;
            this.splashAdCallback = splashAdCallback;
        }

        @Override
        public void onNativeAdLoaded() {
            AdLog.LogD(TAG,"Native onAdLoaded." );
            // The loader is looked up again instead of captured, so a unit destroyed before the
            // load finishes reports "ad no load" rather than success.
            ATNative ATNative = nativeAds.get(adUnitId);
            if (ATNative == null){
               if(callback != null){
                   callback.onNativeAdLoadFailed(
                           AdapterErrorBuilder.buildLoadCheckError("Native",mAdapterName, "ad no load"));
               } else if (splashAdCallback != null) {
                   splashAdCallback.onSplashAdLoadFailed(
                           AdapterErrorBuilder.buildLoadCheckError("Splash",mAdapterName, "ad no load"));
               }
               return;
           }

            // Even after a load event, success needs SDK readiness and a non-null NativeAd; either
            // one missing yields "ad no load".
            ATAdStatusInfo GMAdStatusInfo = ATNative.checkAdStatus();
            boolean isLoad = GMAdStatusInfo.isReady();
            NativeAd nativeAd = ATNative.getNativeAd();
            if (!isLoad || nativeAd == null){
                if(callback != null){
                    callback.onNativeAdLoadFailed(
                            AdapterErrorBuilder.buildLoadCheckError("Native",mAdapterName, "ad no load"));
                } else if (splashAdCallback != null) {
                    splashAdCallback.onSplashAdLoadFailed(
                            AdapterErrorBuilder.buildLoadCheckError("Splash",mAdapterName, "ad no load"));
                }
                return;
            }

            // Network type and eCPM fall back to null and 0 when the native ad carries no ad info.
            String networkType = nativeAd.getAdInfo() != null ? nativeAd.getAdInfo().getAdNetworkType() : null;
            double ecpm = nativeAd.getAdInfo() != null ? nativeAd.getAdInfo().getEcpm() : 0;
            AdnAdInfo info = new AdnAdInfo();
            info.setAdnNativeAd(nativeAd);
            info.setType(getAdNetworkId());
            // Marked as not template-rendered, because the adapter renders into the caller's
            // NativeAdView with NativeAdRender.
            info.setTemplateRender(false);

            if(callback != null){
                callback.onNativeAdLoadSuccess(info,ecpm,false, networkType);
            } else if (splashAdCallback != null) {
                // For splash the adapter builds and registers the view itself, with no extras and
                // no native callback, before success is reported. The view passed to
                // onSplashAdLoadSuccess is therefore already filled and can be moved by
                // showSplashAd.
                NativeAdView adView= LayerInfo.createNativeAdView(MediationUtil.getContext(), info);
                registerNativeAdView(adUnitId,adView,info,null,null,splashAdCallback);
                splashAdCallback.onSplashAdLoadSuccess(adView,ecpm,false, networkType);
            }

        }

        @Override
        public void onNativeAdLoadFail(AdError adError) {
            // The SDK's full error info becomes the failure message for whichever callback this
            // listener serves.
            AdLog.LogD(TAG,"Native LoadFail: " + adError);
            if (callback != null) {
                callback.onNativeAdLoadFailed(
                        AdapterErrorBuilder.buildLoadCheckError("Native",mAdapterName, adError.getFullErrorInfo()));
            } else if (splashAdCallback != null) {
                splashAdCallback.onSplashAdLoadFailed(
                        AdapterErrorBuilder.buildLoadCheckError("Splash",mAdapterName, adError.getFullErrorInfo()));
            }

        }
    }

    /**
     * Renderer that hands the SDK the caller's gathered views and fills them from the ad. It
     * expects the layout to contain the ad_media, ad_icon_media, ad_title and ad_desc views;
     * ad_btn may be absent.
     */
    private class NativeAdRender implements ATNativeAdRenderer<CustomNativeAd> {
        private RelativeLayout nativeAdView;
        private NativeAdView adView;
        private Map<String,Object> extras;

        public NativeAdRender(RelativeLayout nativeAdView, NativeAdView adView, Map<String, Object> map) {
            this.nativeAdView = nativeAdView;
            this.adView = adView;
            this.extras = map;
        }

        @Override
        public View createView(Context context, int i) {
            AdLog.LogD(TAG,"Native createView." );
            // The same prebuilt layout is returned for any view type the SDK asks for.
            return nativeAdView;
        }

        @Override
        public void renderAdView(View view, final CustomNativeAd entity) {
            AdLog.LogD(TAG,"Native renderAdView." );
            NativeMediaView mediaView = nativeAdView.findViewById(R.id.ad_media);
            NativeIconView iconView = nativeAdView.findViewById(R.id.ad_icon_media);
            TextView textView = nativeAdView.findViewById(R.id.ad_title);
            TextView textDesc = nativeAdView.findViewById(R.id.ad_desc);
            Button button = nativeAdView.findViewById(R.id.ad_btn);


            // The SDK is asked for its media view, using the media container's current width as a
            // hint. When it gives none, the main image URL is shown in an image view instead, so
            // the media slot is filled in both cases.
            View mediaCustomView = entity.getAdMediaView(mediaView,mediaView.getWidth());

            if(mediaCustomView!=null){
                // A media view supplied by the SDK may already have a parent, so it is detached
                // before being added to fill the container.
                if(mediaCustomView.getParent()!=null){
                    ((ViewGroup)mediaCustomView.getParent()).removeView(mediaCustomView);
                }

                mediaView.addView(mediaCustomView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
            }else {
                ATNativeImageView imageView = new ATNativeImageView(MediationUtil.getContext());
                imageView.setImage(entity.getMainImageUrl());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(layoutParams);
                mediaView.addView(imageView ,layoutParams);
            }

            // Icon slot follows the same rule: the SDK's icon view if there is one, otherwise an
            // image view loaded from the icon URL.
            View iconImageView = entity.getAdIconView();
            if(iconImageView != null){
                iconView.addView(iconImageView);
            }else {
                ATNativeImageView imageView = new ATNativeImageView(MediationUtil.getContext());
                iconView.addView(imageView);
                imageView.setImage(entity.getIconImageUrl());
            }

            // The ad tag from the base class's getAdView is added last and brought to the front so
            // it stays above the media.
            TextView adTag =getAdView(extras);
            nativeAdView.addView(adTag);
            adTag.bringToFront();

            // The AdChoices image is added only when the ad has an icon URL. It is 80 by 35
            // pixels, aligned to the top right with 5 dp margins and brought to the front.
            String adChoiceIconUrl = entity.getAdChoiceIconUrl();
            if(!TextUtils.isEmpty(adChoiceIconUrl)){
                ATNativeImageView imageView = new ATNativeImageView(MediationUtil.getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(80, 35);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.topMargin = Utils.dp2px(MediationUtil.getContext(),5);
                layoutParams.rightMargin = Utils.dp2px(MediationUtil.getContext(),5);
                imageView.setLayoutParams(layoutParams);
                imageView.setImage(adChoiceIconUrl);
                nativeAdView.addView(imageView);
                imageView.bringToFront();
            }

            // Title and description are set unconditionally, so a layout lacking ad_title or
            // ad_desc cannot be rendered.
            textView.setText(entity.getTitle());
            textDesc.setText(entity.getDescriptionText());

            // The call-to-action text goes to the template's ad_btn button; when the template has
            // none, it goes to the caller's call-to-action view, but only if that view is a Button.
            if (button != null) {
                button.setText(entity.getCallToActionText());
            } else {
                View callToActionView = adView.getCallToActionView();
                if (callToActionView instanceof Button) {
                    ((Button) callToActionView).setText(entity.getCallToActionText());
                }
            }
        }
    }

    /**
     * Banner listener bound to one unit and one callback; loadBannerAd installs a new instance on
     * every load.
     */
    class TopOnBannerListener implements ATBannerListener {
        private BannerAdCallback callback;
        private String adUnitId;
        public TopOnBannerListener(BannerAdCallback bannerAdCallback, String adUnitId){
            this.callback = bannerAdCallback;
            this.adUnitId = adUnitId;
        }
        @Override
        public void onBannerLoaded() {
            AdLog.LogD(TAG,"Banner onAdLoaded." );
            // Success needs the cached view and SDK readiness. That view is handed to the callback
            // with its eCPM, which is 0 when the top ad info is missing.
            ATBannerView topBannerAd = mBannerAds.get(adUnitId);
            if (callback != null ) {
                if ( topBannerAd != null) {
                    ATAdStatusInfo gmAdStatusInfo = topBannerAd.checkAdStatus();
                    if(gmAdStatusInfo.isReady()){
                        ATAdInfo atTopAdInfo = gmAdStatusInfo.getATTopAdInfo();
                        double price = atTopAdInfo != null ? atTopAdInfo.getEcpm() : 0;
                        String networkType = atTopAdInfo != null? atTopAdInfo.getAdNetworkType() : null;
                        callback.onBannerAdLoadSuccess(topBannerAd,price,false,networkType);
                        return;
                    }
                }

                callback.onBannerAdLoadFailed(
                        AdapterErrorBuilder.buildLoadCheckError("Banner",mAdapterName, "ad no load"));
            }
        }

        @Override
        public void onBannerFailed(AdError errorInfo) {
            // A null error still produces a failure report, with an empty message.
            String fullErrorInfo = errorInfo != null ? errorInfo.getFullErrorInfo() : "";
            AdLog.LogD(TAG,"Banner onAdLoadFailed: " + fullErrorInfo);
            if (callback != null) {
                callback.onBannerAdLoadFailed(
                        AdapterErrorBuilder.buildLoadError("Banner",mAdapterName, fullErrorInfo));
            }
        }

        @Override
        public void onBannerClicked(ATAdInfo atAdInfo) {
            AdLog.LogD(TAG,"Banner onAdClicked: " + atAdInfo);
            if (callback != null) {
                callback.onBannerAdAdClicked();
            }
        }

        @Override
        public void onBannerShow(ATAdInfo atAdInfo) {
            AdLog.LogD(TAG,"Banner onAdDisplayed: " + atAdInfo);
            if (callback != null) {
                callback.onBannerAdImpression();
            }
        }

        /**
         * Closing removes the banner from its parent view but keeps it cached, so a later load
         * reuses the same view object.
         */
        @Override
        public void onBannerClose(ATAdInfo atAdInfo) {
            AdLog.LogD(TAG,"Banner onAdHidden: " + atAdInfo);
            ATBannerView topBannerAd = mBannerAds.get(adUnitId);
            if (topBannerAd != null && topBannerAd.getParent() != null) {
                ((ViewGroup) topBannerAd.getParent()).removeView(topBannerAd);
            }
        }

        @Override
        public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
            // Auto-refresh results are only logged and never reach the mediation callback.
            AdLog.LogD(TAG,"Banner AutoRefreshed: " + atAdInfo );
        }

        @Override
        public void onBannerAutoRefreshFail(AdError errorInfo) {
            AdLog.LogD(TAG,"Banner AutoRefreshFail: " + errorInfo);
        }
    }

    /**
     * Event listener shared by native and splash renders; it sends each event to the native
     * callback when present, otherwise to the splash callback.
     */
    private class NativeAdListener implements ATNativeEventListener {
        private NativeAdCallback callback;
        private SplashAdCallback splashAdCallback;

        public NativeAdListener(NativeAdCallback callback, SplashAdCallback splashAdCallback) {
            this.callback = callback;
            this.splashAdCallback = splashAdCallback;
        }

        @Override
        public void onAdImpressed(ATNativeAdView view, ATAdInfo atAdInfo) {
            // A native impression is reported as an impression, while for a splash it counts as
            // show success.
            if (callback != null){
                AdLog.LogD(TAG,"Native onAdImpressed." );
                callback.onNativeAdImpression();
            } else if (splashAdCallback != null) {
                AdLog.LogD(TAG,"Splash onAdImpressed." );
                splashAdCallback.onSplashAdShowSuccess();
            }
        }

        @Override
        public void onAdClicked(ATNativeAdView view, ATAdInfo atAdInfo) {
            if (callback != null){
                AdLog.LogD(TAG,"Native onAdClicked." );
                callback.onNativeAdAdClicked();
            } else if (splashAdCallback != null) {
                AdLog.LogD(TAG,"Splash onAdClicked." );
                splashAdCallback.onSplashAdAdClicked();
            }
        }

        @Override
        public void onAdVideoStart(ATNativeAdView atNativeAdView) {

        }

        @Override
        public void onAdVideoEnd(ATNativeAdView atNativeAdView) {

        }

        @Override
        public void onAdVideoProgress(ATNativeAdView atNativeAdView, int i) {

        }
    }
}
