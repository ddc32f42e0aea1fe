/*
 * Bridges the AppLovin MAX SDK to the mediation layer's CustomAdsAdapter contract for rewarded,
 * interstitial, banner, native and splash ads. Each format keeps its MAX objects in a concurrent
 * map keyed by placement id. Loads reuse or create an entry, attach a listener wrapping the
 * current callback and call loadAd; full-screen shows remove the entry before showing; destroys
 * remove it at once and destroy it on the UI thread. Floor-price setters swap in a new object
 * carrying the floor, which the next load reuses. MAX objects are built with the appLovinSdk
 * instance from initSdk, and splash runs on the native path and shares its maps.
 */
package com.minovik.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.minovik.sdk.InitCallback;
import com.minovik.sdk.internal.layer.LayerInfo;
import com.minovik.sdk.ad.nativead.NativeAdView;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.AdapterErrorBuilder;
import com.minovik.sdk.ad.nativead.NativeAdInfo;
import com.minovik.sdk.mediation.BannerAdCallback;
import com.minovik.sdk.mediation.CustomAdsAdapter;
import com.minovik.sdk.mediation.InterstitialAdCallback;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.mediation.NativeAdCallback;
import com.minovik.sdk.mediation.RewardedVideoCallback;
import com.minovik.sdk.mediation.SplashAdCallback;
import com.minovik.sdk.mobileads.max.R;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.Error;
import com.minovik.sdk.utils.HandlerUtils;
import com.minovik.sdk.utils.Utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class MaxAdapter extends CustomAdsAdapter {
    private static final String TAG = "MaxAdapter";
    /**
     * Ages strictly below this bound are flagged as age-restricted by setUserAge: 15 gives true,
     * 16 gives false.
     */
    static final int AGE_RESTRICTION = 16;
    /**
     * Extra-parameter key under which every floor-price setter stores the floor string on the MAX
     * object it creates; the object then stays in its map, so the next load for that placement
     * carries the value.
     */
    private static final String EXTRA_PRICE = "jC7Fp";
    private boolean mUseMrecForNative = false;
    /**
     * Set only by initSdk and passed to every MAX ad object built in this class; it stays null
     * until initSdk has run.
     */
    private AppLovinSdk appLovinSdk;
    /**
     * Interstitial ads per placement id. loadInterstitialAd or setInterstitialFloorPrice adds an
     * entry, and showInterstitialAd or destroyInterstitialAd removes it, so a shown instance is no
     * longer found here.
     */
    private final ConcurrentMap<String, MaxInterstitialAd> mMaxIsAds = new ConcurrentHashMap<>();
    /**
     * Rewarded ads per placement id, with the same add and remove points as the interstitial map:
     * load or floor price adds, show or destroy removes.
     */
    private final ConcurrentMap<String, MaxRewardedAd> mRvAds = new ConcurrentHashMap<>();
    /**
     * Banner views per placement id; unlike the full-screen maps, an entry stays after loading and
     * is only dropped by destroyBannerAd or replaced by setBannerFloorPrice.
     */
    private final ConcurrentMap<String, MaxAdView> mBannerAds = new ConcurrentHashMap<>();
    /**
     * MREC views that serve native requests of ad type 3; splash uses them too, because it loads
     * through the native path.
     */
    private final ConcurrentMap<String, MaxAdView> mNativeAds = new ConcurrentHashMap<>();
    /**
     * Manual native loaders per placement id; registerNativeAdView needs the entry to render a
     * loaded ad, and the loader is also what destroys that ad.
     */
    private final ConcurrentMap<String, MaxNativeAdLoader> mNativeLoaders = new ConcurrentHashMap<>();
    /**
     * The most recent MaxAd each loader delivered, held so it can be destroyed through its loader
     * when a newer ad arrives or the placement is destroyed; isSplashAdAvailable also checks it.
     */
    private final ConcurrentMap<String, MaxAd> mNativeLoadedAds = new ConcurrentHashMap<>();

    /**
     * Reports the version constant of the linked AppLovin SDK.
     */
    @Override
    public String getMediationVersion() {
        return AppLovinSdk.VERSION;
    }

    /**
     * Records consent in the base class first, then forwards it to AppLovin's privacy settings; a
     * null context skips only the forwarding.
     */
    @Override
    public void setGDPRConsent(Context context, boolean consent) {
        super.setGDPRConsent(context, consent);
        if (context != null) {
            AppLovinPrivacySettings.setHasUserConsent(consent, context);
        }
    }

    /**
     * Turns an age into the restricted flag and reuses setAgeRestricted, so the value reaches both
     * the base class and AppLovin.
     */
    @Override
    public void setUserAge(Context context, int age) {
        super.setUserAge(context, age);
        boolean isAgeRestricted = false;
        // Any age below 16 counts as restricted, including 0 or a negative value; e.g. 12 gives
        // true and 30 gives false.
        if (age < AGE_RESTRICTION) {
            isAgeRestricted = true;
        }
        setAgeRestricted(context, isAgeRestricted);
    }

    /**
     * Same pattern as setGDPRConsent: base class first, AppLovin only when the context is
     * non-null.
     */
    @Override
    public void setAgeRestricted(Context context, boolean ageRestricted) {
        super.setAgeRestricted(context, ageRestricted);
        if (context != null) {
            AppLovinPrivacySettings.setIsAgeRestrictedUser(ageRestricted, context);
        }
    }

    /**
     * Passes the do-not-sell flag through the base class and, with a non-null context, on to
     * AppLovin's privacy settings.
     */
    @Override
    public void setUSPrivacyLimit(Context context, boolean doNotSell) {
        super.setUSPrivacyLimit(context, doNotSell);
        if (context != null) {
            AppLovinPrivacySettings.setDoNotSell(doNotSell, context);
        }
    }

    /**
     * The same id is stamped into every NativeAdInfo the native listeners build, through setType.
     */
    @Override
    public int getAdNetworkId() {
        return 10;
    }

    @Override
    public String getAdapterVersion() {
        return "";
    }

    /**
     * Runs the base class setup, then the base initAd, and turns its success or error into the
     * rewarded init callbacks; the error reaches the callback as its toString text.
     */
    @Override
    public void initRewardedVideo(Activity activity, Map<String, Object> localExtra, final RewardedVideoCallback callback) {
        super.initRewardedVideo(activity, localExtra, callback);
        initAd(activity, localExtra, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onRewardedVideoInitSuccess();
                }
            }

            @Override
            public void onError(Error error) {
                if (callback != null) {
                    callback.onRewardedVideoInitFailed(AdapterErrorBuilder.buildInitError("Rewarded Video", mAdapterName, error.toString()));
                }
            }
        });
    }

    /**
     * Obtains the SDK instance for mAppKey with settings built on the mediation context and
     * applies the adapter's settings. It reports success at once when the SDK is already
     * initialized, or later from the initialization listener; only onSuccess is called here.
     */
    @Override
    public void initSdk(final InitCallback callback) {
        Context context = MediationUtil.getContext();
        AppLovinSdkSettings sdkSettings = new AppLovinSdkSettings(context);
        appLovinSdk = AppLovinSdk.getInstance(mAppKey, sdkSettings, context);

        // The extra parameter and the mediation provider are applied before initializeSdk is
        // called in the else branch, and they are applied even when the SDK was already
        // initialized.
        AppLovinSdkSettings settings = appLovinSdk.getSettings();
        // The value joins the labels of seven MAX formats, from MREC through
        // REWARDED_INTERSTITIAL, with commas and no trailing comma.
        settings.setExtraParameter("disable_auto_retry_ad_formats",
                MaxAdFormat.MREC.getLabel() + ","
                        + MaxAdFormat.BANNER.getLabel() + ","
                        + MaxAdFormat.LEADER.getLabel() + ","
                        + MaxAdFormat.INTERSTITIAL.getLabel() + ","
                        + MaxAdFormat.NATIVE.getLabel() + ","
                        + MaxAdFormat.REWARDED.getLabel() + ","
                        + MaxAdFormat.REWARDED_INTERSTITIAL.getLabel()
        );
        appLovinSdk.setMediationProvider("max");
        // When initialization already happened, success is reported synchronously on the calling
        // thread; otherwise it arrives through the listener once initializeSdk completes, and the
        // configuration goes unused.
        if (appLovinSdk.isInitialized()) {
            AdLog.LogD(TAG, "AppLovin SDK has been initialized.");
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            AppLovinSdk.SdkInitializationListener listener = new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration config) {
                    AdLog.LogD(TAG, "MAX SDK Init Success");
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            };
            appLovinSdk.initializeSdk(listener);
        }
    }

    /**
     * Validates the request with the base check and reuses the placement's rewarded ad or obtains
     * one. It either reports an already ready ad at once, or attaches a listener for this callback
     * and starts a load whose result arrives later through MaxRewardAdListener.
     */
    @Override
    public void loadRewardedVideo(Activity activity, String placementId, Map<String, Object> localExtras, RewardedVideoCallback callback) {
        super.loadRewardedVideo(activity, placementId, localExtras, callback);
        // check returns an empty message when the activity and placement pass the base validation;
        // any text is a failure reason, forwarded in the else branch.
        String errorMessage = check(activity, placementId);
        if (TextUtils.isEmpty(errorMessage) && (activity != null && !activity.isFinishing())) {
            MaxRewardedAd rewardAd = null;
            // An entry may come from setRewardedFloorPrice, so reusing it keeps the floor extra
            // parameter for this load.
            if (mRvAds.containsKey(placementId)) {
                rewardAd = mRvAds.get(placementId);
            }
            if (rewardAd == null) {
                if (activity == null || activity.isFinishing()) {
                    if (callback != null) {
                        callback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Rewarded Video", mAdapterName, "Activity is null or is finishing"));
                    }
                    return;
                }

                // The new instance is cached before loading, so isRewardedVideoAvailable and
                // showRewardedVideo can find it once it is ready.
                rewardAd = MaxRewardedAd.getInstance(placementId, appLovinSdk, activity);
                mRvAds.put(placementId, rewardAd);
            }
            // A ready ad is reported without reloading, through the two-argument overload with
            // true and null instead of a price; with a null callback the code falls through and
            // loads again.
            if (rewardAd != null && rewardAd.isReady() && callback != null) {
                callback.onRewardedVideoLoadSuccess(true, null);
                return;
            }

            // The listener is replaced on every load, so events from this load go to this call's
            // callback rather than to an earlier one.
            rewardAd.setListener(new MaxRewardAdListener(callback));
            // An exception from loadAd is reported as a load-check failure instead of escaping to
            // the caller.
            try {
                rewardAd.loadAd();
            } catch (Exception e) {
                if (callback != null) {
                    callback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Rewarded Video", mAdapterName, "Activity is null or is finishing"));
                }
            }
        } else {
            if (callback != null) {
                callback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Rewarded Video", mAdapterName, errorMessage));
            }
        }
    }

    /**
     * Validates, then shows only a ready ad. The entry is removed before showAd, so later
     * availability checks return false and the next load builds or fetches a new instance. Display
     * events reach the callback the listener captured at load time; the callback passed here only
     * receives failures.
     */
    @Override
    public void showRewardedVideo(Activity activity, String placementId, RewardedVideoCallback callback) {
        super.showRewardedVideo(activity, placementId, callback);
        String errorMessage = check(activity, placementId);
        if (!TextUtils.isEmpty(errorMessage)) {
            if (callback != null) {
                callback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError("Rewarded Video", mAdapterName, errorMessage));
            }
            return;
        }
        // Availability needs both a cached entry and isReady, so an unknown placement goes to the
        // not-ready failure.
        if (isRewardedVideoAvailable(placementId)) {
            MaxRewardedAd maxRewardedAd = mRvAds.remove(placementId);
            // isReady is checked again on the removed instance before showAd is called.
            if (maxRewardedAd != null && maxRewardedAd.isReady()) {
                maxRewardedAd.showAd();
            }
        } else {
            if (callback != null) {
                callback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError("Rewarded Video", mAdapterName, "Max video not ready when show"));
            }
        }
    }

    /**
     * False for an unknown placement or for an ad that has not finished loading.
     */
    @Override
    public boolean isRewardedVideoAvailable(String placementId) {
        MaxRewardedAd maxRewardedAd = mRvAds.get(placementId);
        return maxRewardedAd != null && maxRewardedAd.isReady();
    }

    /**
     * The entry is removed synchronously, so lookups on any thread miss it at once, while destroy
     * is posted to the UI thread on the captured instance; a missing entry makes the posted task
     * do nothing.
     */
    @Override
    public void destroyRewardedVideo(String placementId) {
        super.destroyRewardedVideo(placementId);
        final MaxRewardedAd removed = mRvAds.remove(placementId);
        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (removed != null) {
                    removed.destroy();
                }
            }
        });
    }

    /**
     * Replaces any cached rewarded ad for the placement with a new instance that carries the floor
     * under EXTRA_PRICE, without loading it; the next loadRewardedVideo reuses this entry.
     */
    @Override
    public void setRewardedFloorPrice(Activity activity, String placementId, Map<String, Object> localExtra, String floorPrice) {
        // destroyRewardedVideo removes the old entry synchronously, so it cannot undo the put
        // below; its posted destroy acts only on the old instance it captured.
        if (mRvAds.containsKey(placementId)) {
            destroyRewardedVideo(placementId);
        }
        MaxRewardedAd rewardAd = MaxRewardedAd.getInstance(placementId, appLovinSdk, activity);
        AdLog.LogD(TAG, "max setRewardedVideoExtraParameter: UnitID = " + placementId + " value = " + floorPrice);
        rewardAd.setExtraParameter(EXTRA_PRICE, floorPrice);
        mRvAds.put(placementId, rewardAd);
    }

    /**
     * Same shape as initRewardedVideo, with the outcome sent to the interstitial init callbacks.
     */
    @Override
    public void initInterstitialAd(Activity activity, Map<String, Object> localExtra, final InterstitialAdCallback callback) {
        super.initInterstitialAd(activity, localExtra, callback);
        initAd(activity, localExtra, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onInterstitialAdInitSuccess();
                }
            }

            @Override
            public void onError(Error error) {
                if (callback != null) {
                    callback.onInterstitialAdInitFailed(AdapterErrorBuilder.buildInitError("Interstitial", mAdapterName, error.toString()));
                }
            }
        });
    }

    /**
     * Validates and reports an already ready ad without reloading. Otherwise it reuses or
     * constructs the placement's interstitial, attaches a listener for this callback and starts a
     * load whose result arrives through MaxInterstitialAdListener.
     */
    @Override
    public void loadInterstitialAd(Activity activity, String placementId, Map<String, Object> localExtras, InterstitialAdCallback callback) {
        super.loadInterstitialAd(activity, placementId, localExtras, callback);
        String errorMessage = check(activity, placementId);
        if (!TextUtils.isEmpty(errorMessage) || (activity == null || activity.isFinishing())) {
            if (callback != null) {
                callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Interstitial", mAdapterName, errorMessage));
            }
            return;
        }
        // Unlike the rewarded path, readiness is checked before the cached instance is fetched,
        // and a null callback still returns early here without reloading.
        if (isInterstitialAdAvailable(placementId)) {
            if (callback != null) {
                callback.onInterstitialAdLoadSuccess(true, null);
            }
            return;
        }
        MaxInterstitialAd maxISAdListener = null;
        // Reusing a cached entry keeps any floor that setInterstitialFloorPrice set.
        if (mMaxIsAds.containsKey(placementId)) {
            maxISAdListener = mMaxIsAds.get(placementId);
        }
        if (maxISAdListener == null) {
            if (activity == null || activity.isFinishing()) {
                if (callback != null) {
                    callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Interstitial", mAdapterName, "Activity is null or is finishing"));
                }
                return;
            }
            // Interstitials are constructed directly, where the rewarded path uses
            // MaxRewardedAd.getInstance.
            maxISAdListener = new MaxInterstitialAd(placementId, appLovinSdk, activity);
            mMaxIsAds.put(placementId, maxISAdListener);
        }
        // The listener is replaced on every load, so the newest callback receives this load's
        // events; an exception from loadAd becomes a load-check failure.
        maxISAdListener.setListener(new MaxInterstitialAdListener(callback));
        try {
            maxISAdListener.loadAd();
        } catch (Exception e) {
            if (callback != null) {
                callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Interstitial", mAdapterName, "Activity is null or is finishing"));
            }
        }
    }

    /**
     * Shows the placement's interstitial when it is ready, removing it from the map first so the
     * same instance cannot be shown twice. Display, click and close events then reach the callback
     * captured at load time, not the one passed here.
     */
    @Override
    public void showInterstitialAd(Activity activity, String placementId, InterstitialAdCallback callback) {
        super.showInterstitialAd(activity, placementId, callback);
        String errorMessage = check(activity, placementId);
        if (!TextUtils.isEmpty(errorMessage)) {
            if (callback != null) {
                callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError("Interstitial", mAdapterName, errorMessage));
            }
            return;
        }
        if (isInterstitialAdAvailable(placementId)) {
            MaxInterstitialAd maxISAdListener = mMaxIsAds.remove(placementId);
            if (maxISAdListener != null) {
                maxISAdListener.showAd();
            }
        } else {
            if (callback != null) {
                callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError("Interstitial", mAdapterName, "not ready"));
            }
        }
    }

    /**
     * False for an unknown placement or for an interstitial that is not yet ready.
     */
    @Override
    public boolean isInterstitialAdAvailable(String placementId) {
        MaxInterstitialAd maxInterstitialAd = mMaxIsAds.get(placementId);
        return maxInterstitialAd != null && maxInterstitialAd.isReady();
    }

    /**
     * Removes the entry synchronously and destroys it on the UI thread, as destroyRewardedVideo
     * does.
     */
    @Override
    public void destroyInterstitialAd(String placementId) {
        super.destroyInterstitialAd(placementId);
        final MaxInterstitialAd removed = mMaxIsAds.remove(placementId);
        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (removed != null) {
                    removed.destroy();
                }
            }
        });
    }

    /**
     * Swaps in a new interstitial that carries the floor under EXTRA_PRICE, without loading it;
     * the old one is removed at once and destroyed later on the UI thread.
     */
    @Override
    public void setInterstitialFloorPrice(Activity activity, String placementId, Map<String, Object> localExtra, String floorPrice) {
        if (mMaxIsAds.containsKey(placementId)) {
            destroyInterstitialAd(placementId);
        }

        MaxInterstitialAd interstitialAd = new MaxInterstitialAd(placementId, appLovinSdk, activity);
        AdLog.LogD(TAG, "max setInterstitialExtraParameter: UnitID = " + placementId + " value = " + floorPrice);
        interstitialAd.setExtraParameter(EXTRA_PRICE, floorPrice);
        mMaxIsAds.put(placementId, interstitialAd);
    }

    /**
     * Same shape as initRewardedVideo, with the outcome sent to the banner init callbacks.
     */
    @Override
    public void initBannerAd(Activity activity, Map<String, Object> localExtra, final BannerAdCallback callback) {
        super.initBannerAd(activity, localExtra, callback);
        initAd(activity, localExtra, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onBannerAdInitSuccess();
                }
            }

            @Override
            public void onError(Error error) {
                if (callback != null) {
                    callback.onBannerAdInitFailed(AdapterErrorBuilder.buildInitError("Banner", mAdapterName, error.toString()));
                }
            }
        });
    }

    /**
     * Validates and creates the placement's banner view when none is cached, then stops its auto
     * refresh, attaches a listener and loads; MaxBannerAdListener hands the loaded view itself to
     * the callback.
     */
    @Override
    public void loadBannerAd(Activity activity, String placementId, Map<String, Object> localExtras, BannerAdCallback callback) {
        super.loadBannerAd(activity, placementId, localExtras, callback);
        String errorMessage = check(activity, placementId);
        if (!TextUtils.isEmpty(errorMessage) || (activity == null || activity.isFinishing())) {
            if (callback != null) {
                callback.onBannerAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Banner", mAdapterName, errorMessage));
            }
            return;
        }
        MaxAdView max = mBannerAds.get(placementId);
        if (max == null) {
            // The banner description from the extras picks the view. RECTANGLE gives a 300 by 250
            // dp MREC; anything else gives the default-format view at full width with the height
            // from getAdSize, e.g. 90 dp for LEADERBOARD.
            String bannerType = MediationUtil.getBannerDesc(localExtras);
            int width, height;
            if ("RECTANGLE".equals(bannerType)) {
                max = new MaxAdView(placementId, MaxAdFormat.MREC, appLovinSdk, activity);
                width = Utils.dp2px(MediationUtil.getContext(), 300);
                height = Utils.dp2px(MediationUtil.getContext(), 250);
            } else {
                max = new MaxAdView(placementId, appLovinSdk, activity);
                width = ViewGroup.LayoutParams.MATCH_PARENT;
                height = getAdSize(localExtras);
            }
            // FrameLayout parameters are set once, at creation; a reused view keeps the size
            // chosen when it was built, here or in setBannerFloorPrice.
            max.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            mBannerAds.put(placementId, max);
        }
        // Auto refresh is stopped before every load, so new banner content comes only from further
        // calls to this method.
        max.stopAutoRefresh();
        // The placement id lets the listener look the view up in mBannerAds when the load
        // completes.
        max.setListener(new MaxBannerAdListener(callback, placementId));
        max.loadAd();
    }

    /**
     * True as soon as a view exists for the placement, whether or not it has loaded; an empty or
     * null id gives false.
     */
    @Override
    public boolean isBannerAdAvailable(String placementId) {
        return !TextUtils.isEmpty(placementId) && mBannerAds.containsKey(placementId);
    }

    /**
     * Only a false value acts here, by stopping auto refresh on the cached view; true leaves the
     * view unchanged, and an unknown placement returns after the base call.
     */
    @Override
    public void setAutoUpdate(Activity activity, String placementId, boolean autoUpdate) {
        super.setAutoUpdate(activity, placementId, autoUpdate);
        if (!mBannerAds.containsKey(placementId)) {
            return;
        }
        if (mBannerAds.get(placementId) != null) {
            if (!autoUpdate) {
                mBannerAds.get(placementId).stopAutoRefresh();
            }
        }
    }

    /**
     * Removes the view at once; stopping auto refresh and destroy run later on the UI thread,
     * against the captured view.
     */
    @Override
    public void destroyBannerAd(String placementId) {
        super.destroyBannerAd(placementId);
        final MaxAdView removed = mBannerAds.remove(placementId);
        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (removed != null) {
                    removed.stopAutoRefresh();
                    removed.destroy();
                }
            }
        });
    }

    /**
     * Builds a fresh banner view with the same size rules as loadBannerAd, stores the floor under
     * EXTRA_PRICE and caches the view without loading it; any earlier view for the placement is
     * first removed and destroyed.
     */
    @Override
    public void setBannerFloorPrice(Activity activity, String placementId, Map<String, Object> localExtra, String floorPrice) {
        if (mBannerAds.containsKey(placementId)) {
            destroyBannerAd(placementId);
        }

        MaxAdView max;
        int width, height;
        String bannerType = MediationUtil.getBannerDesc(localExtra);
        if ("RECTANGLE".equals(bannerType)) {
            max = new MaxAdView(placementId, MaxAdFormat.MREC, appLovinSdk, activity);
            width = Utils.dp2px(MediationUtil.getContext(), 300);
            height = Utils.dp2px(MediationUtil.getContext(), 250);
        } else {
            max = new MaxAdView(placementId, appLovinSdk, activity);
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            height = getAdSize(localExtra);
        }

        max.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        AdLog.LogD(TAG, "max setBannerExtraParameter: UnitID = " + placementId + " value = " + floorPrice);
        max.setExtraParameter(EXTRA_PRICE, floorPrice);

        mBannerAds.put(placementId, max);
    }

    /**
     * Same shape as initRewardedVideo, with the outcome sent to the splash init callbacks.
     */
    @Override
    public void initSplashAd(Activity activity, Map<String, Object> localExtra, final SplashAdCallback callback) {
        super.initSplashAd(activity, localExtra, callback);
        initAd(activity, localExtra, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSplashAdInitSuccess();
                }
            }

            @Override
            public void onError(Error error) {
                if (callback != null) {
                    callback.onSplashAdInitFailed(AdapterErrorBuilder.buildInitError("Splash", mAdapterName, error.toString()));
                }
            }
        });
    }

    /**
     * Loads the splash through loadNativeAd, so ad type, validation and maps are those of the
     * native path; an anonymous NativeAdCallback turns native events into splash events.
     */
    @Override
    public void loadSplashAd(Activity activity, final String placementId, Map<String, Object> localExtras, final SplashAdCallback callback) {
        super.loadSplashAd(activity, placementId, localExtras, callback);
        loadNativeAd(activity, placementId, localExtras, new NativeAdCallback() {

            @Override
            public void onNativeAdInitSuccess() {
            }

            // Forwards the info's view with false when both the callback and the info are
            // non-null.
            @Override
            public void onNativeAdLoadSuccess(NativeAdInfo adNativeInfo, boolean dislikeUse, String sceneData) {
                AdLog.LogD(TAG, "Splash onNativeAdLoadSuccess: " + sceneData);
                if (callback != null && adNativeInfo != null) {
                    callback.onSplashAdLoadSuccess(adNativeInfo.getView(), false);
                }
            }

            // The native listeners in this class report through this priced overload. The loaded
            // ad is rendered into a NativeAdView built from the info, and the splash callback then
            // receives that view with the price and the network name as scene data.
            @Override
            public void onNativeAdLoadSuccess(NativeAdInfo adNativeInfo, double price, boolean dislikeUse, String sceneData) {
                AdLog.LogD(TAG, "Splash onNativeAdLoadSuccess: " + sceneData + ", price: " + price);

                NativeAdView nativeAdView = LayerInfo.createNativeAdView(MediationUtil.getContext(), adNativeInfo);
                // registerNativeAdView calls render only when a loader for this placement and a
                // MaxAd in the info are both present, and it passes null extras and no callback
                // here.
                registerNativeAdView(placementId, nativeAdView, adNativeInfo, null, null);
                if (callback != null) {
                    callback.onSplashAdLoadSuccess(nativeAdView, price, false, sceneData);
                }
            }

            @Override
            public void onNativeAdInitFailed(AdapterError error) {

            }

            // The native error's message, or an empty string for a null error, is rewrapped as a
            // splash load error.
            @Override
            public void onNativeAdLoadFailed(AdapterError error) {
                String errorMessage = "";
                if (error != null) {
                    errorMessage = error.getMessage();
                }
                AdLog.LogD(TAG, "Splash onAdLoadFailed: " + errorMessage);
                if (callback != null) {
                    callback.onSplashAdLoadFailed(AdapterErrorBuilder.buildLoadError("Splash", mAdapterName, errorMessage));
                }
            }

            // Native impressions become splash show success; on the manual path they come from
            // MaxNativeRevenueListener, on the MREC path from onAdDisplayed.
            @Override
            public void onNativeAdImpression() {
                AdLog.LogD(TAG, "Splash onNativeAdImpression.");
                if (callback != null) {
                    callback.onSplashAdShowSuccess();
                }
            }

            @Override
            public void onNativeAdAdClicked() {
                AdLog.LogD(TAG, "Splash onNativeAdAdClicked.");
                if (callback != null) {
                    callback.onSplashAdAdClicked();
                }
            }

            // Bid results are not used for splash.
            @Override
            public void onNativeAdBidSuccess(String s) {
            }

            @Override
            public void onNativeAdBidFailed(AdapterError adapterError) {
            }
        });
    }

    /**
     * Adds nothing to the base class; the splash view already reached the caller when loading
     * succeeded.
     */
    @Override
    public void showSplashAd(Activity activity, String placementId, ViewGroup container, SplashAdCallback callback) {
        super.showSplashAd(activity, placementId, container, callback);
    }

    /**
     * Requires both a loader and a stored loaded ad for the placement, so only the manual native
     * path counts; an MREC splash held in mNativeAds is not consulted.
     */
    @Override
    public boolean isSplashAdAvailable(String placementId) {
        return mNativeLoaders.containsKey(placementId) && mNativeLoadedAds.containsKey(placementId);
    }

    /**
     * Splash objects live in the native maps, so destroying goes through destroyNativeAd with no
     * info.
     */
    @Override
    public void destroySplashAd(String placementId) {
        super.destroySplashAd(placementId);
        destroyNativeAd(placementId, null);
    }

    /**
     * Same shape as initRewardedVideo, with the outcome sent to the native init callbacks.
     */
    @Override
    public void initNativeAd(Activity activity, Map<String, Object> localExtra, final NativeAdCallback callback) {
        super.initNativeAd(activity, localExtra, callback);
        initAd(activity, localExtra, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onNativeAdInitSuccess();
                }
            }

            @Override
            public void onError(Error error) {
                if (callback != null) {
                    callback.onNativeAdInitFailed(AdapterErrorBuilder.buildInitError("Native", mAdapterName, error.toString()));
                }
            }
        });
    }

    /**
     * Validates, then loads through either a manual native loader or an MREC view, depending on
     * the ad type in the extras; results arrive through the listener classes below.
     */
    @Override
    public void loadNativeAd(Activity activity, String placementId, Map<String, Object> localExtras, NativeAdCallback callback) {
        super.loadNativeAd(activity, placementId, localExtras, callback);
        String errorMessage = check(activity, placementId);
        if (!TextUtils.isEmpty(errorMessage) || (activity == null || activity.isFinishing())) {
            if (callback != null) {
                callback.onNativeAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Native", mAdapterName, errorMessage));
            }
            return;
        }

        // ad type 3 loads an MREC view, every other type uses manual native rendering
        switch (getAdType(localExtras)) {
            default: {
                // The loader is reused when present, including one set up by setNativeFloorPrice,
                // and both listeners are replaced so this call's callback receives the events.
                MaxNativeAdLoader loader = mNativeLoaders.get(placementId);
                if (loader == null) {
                    loader = new MaxNativeAdLoader(placementId, appLovinSdk, activity);
                    mNativeLoaders.put(placementId, loader);
                }
                // Paid-revenue events serve as the impression signal on this path.
                loader.setRevenueListener(new MaxNativeRevenueListener(callback, placementId));
                loader.setNativeAdListener(new MaxManualNativeListener(callback, placementId));
                loader.loadAd();
                break;
            }

            case 3: {
                // A cached MREC view, such as one from setNativeFloorPrice, is reused; its layout
                // parameters are reset to 300 by 250 dp on every load.
                MaxAdView nativeAdView = mNativeAds.get(placementId);
                if (nativeAdView == null) {
                    nativeAdView = new MaxAdView(placementId, MaxAdFormat.MREC, appLovinSdk, activity);
                    mNativeAds.put(placementId, nativeAdView);
                }
                nativeAdView.setListener(new MaxMrecNativeAdListener(callback, placementId));

                int width = Utils.dp2px(MediationUtil.getContext(), 300);
                int height = Utils.dp2px(MediationUtil.getContext(), 250);
                nativeAdView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                nativeAdView.loadAd();
                break;
            }
        }
    }

    /**
     * Rebuilds the app-supplied view so MAX can render into it. adView is detached from its
     * parent, and its own children move into a new RelativeLayout together with generated icon,
     * advertiser and options views. A binder maps all of them, and the loader renders the stored
     * MaxAd into a MaxNativeAdView that is added back to adView. A null adView or info makes this
     * a no-op.
     */
    @Override
    public void registerNativeAdView(String placementId, NativeAdView adView, NativeAdInfo adNativeInfo, Map<String, Object> localExtra, NativeAdCallback callback) {
        if (adView == null || adNativeInfo == null) {
            return;
        }
        // After this call adView has no parent, so the caller has to attach it again.
        if (adView.getParent() != null) {
            ViewParent parent = adView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }
        }
        RelativeLayout relativeLayout = new RelativeLayout(adView.getContext());

        // The children are walked from the last index down, so a removal does not shift the
        // indexes still to be visited; each moved child is inserted first to keep the order.
        int childCount = adView.getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            View childAt = adView.getChildAt(i);
            if (childAt != null) {
                // MaxNativeAdView children, such as one added by an earlier call, stay in adView;
                // all other children move.
                if (!(childAt instanceof MaxNativeAdView)) {
                    adView.removeView(childAt);
                    relativeLayout.addView(childAt, 0);
                }
            }
        }

        ImageView iconImageView = new ImageView(adView.getContext());
        // Generated ids let the binder find these three views inside the RelativeLayout; the
        // title, body, media and call-to-action ids are fixed resource ids that have to belong to
        // the moved children.
        iconImageView.setId(View.generateViewId());
        relativeLayout.addView(iconImageView);

        // The advertiser text view and the options container come from base-class helpers;
        // localExtra goes to getAdView and is null when splash calls this method.
        TextView advertiserTextView = getAdView(localExtra);
        advertiserTextView.setId(View.generateViewId());
        relativeLayout.addView(advertiserTextView);

        LinearLayout optionsView = getOptionsView();
        optionsView.setId(View.generateViewId());
        relativeLayout.addView(optionsView);

        MaxNativeAdViewBinder maxNativeAdViewBinder = new MaxNativeAdViewBinder.Builder(relativeLayout)
                .setTitleTextViewId(R.id.ad_title)
                .setBodyTextViewId(R.id.ad_desc)
                .setIconImageViewId(iconImageView.getId())
                .setMediaContentViewGroupId(R.id.ad_media)
                .setCallToActionButtonId(R.id.ad_btn)
                .setAdvertiserTextViewId(advertiserTextView.getId())
                .setOptionsContentViewGroupId(optionsView.getId())
                .build();
        MaxNativeAdView maxNativeAdView = new MaxNativeAdView(maxNativeAdViewBinder, MediationUtil.getContext());

        MaxNativeAdLoader loader = mNativeLoaders.get(placementId);
        // The info must hold a MaxAd, as MaxManualNativeListener stores; any other type makes this
        // cast throw ClassCastException.
        MaxAd maxAd = (MaxAd) adNativeInfo.getAdnNativeAd();
        // Without a loader or an ad no render happens, but the MaxNativeAdView is still added
        // below.
        if (loader != null && maxAd != null) {
            loader.render(maxNativeAdView, maxAd);
        }

        adView.addView(maxNativeAdView);
    }

    /**
     * Turns each paid-revenue event from a native loader into a native impression; the MaxAd is
     * only logged.
     */
    class MaxNativeRevenueListener implements MaxAdRevenueListener {
        String placementId;
        NativeAdCallback callback;

        public MaxNativeRevenueListener(NativeAdCallback callback, String placementId) {
            this.callback = callback;
            this.placementId = placementId;
        }


        @Override
        public void onAdRevenuePaid(MaxAd maxAd) {
            AdLog.LogD(TAG, "Native MaxNativeRevenueListener onAdRevenuePaid: " + maxAd);
            if (callback != null) {
                callback.onNativeAdImpression();
            }
        }
    }

    /**
     * Receives manual native load results. A success replaces the stored ad for the placement and
     * hands the mediation layer a NativeAdInfo wrapping the MaxAd, which registerNativeAdView
     * later renders; failures and clicks pass straight through.
     */
    class MaxManualNativeListener extends MaxNativeAdListener {
        String placementId;
        NativeAdCallback callback;

        public MaxManualNativeListener(NativeAdCallback callback, String placementId) {
            this.callback = callback;
            this.placementId = placementId;
        }

        @Override
        public void onNativeAdLoaded(MaxNativeAdView maxNativeAdView, final MaxAd maxAd) {
            AdLog.LogD(TAG, "Native onAdLoaded: " + maxAd);
            // Clean up any pre-existing native ad to prevent memory leaks.
            final MaxAd oldMaxAd = mNativeLoadedAds.remove(placementId);
            // The loader is captured now, so the posted task still reaches it if destroyNativeAd
            // removes the map entry first.
            final MaxNativeAdLoader loader = mNativeLoaders.get(placementId);
            HandlerUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (oldMaxAd != null && loader != null) {
                        loader.destroy(oldMaxAd);
                    }
                }
            });

            // Save ad for cleanup.
            mNativeLoadedAds.put(placementId, maxAd);

            String networkName = null;
            if (maxAd != null) {
                networkName = maxAd.getNetworkName();
            }
            double revenue = 0;
            if (maxAd != null) {
                revenue = maxAd.getRevenue();
            }
            // MAX revenue scaled by 1000, e.g. 0.0025 becomes 2.5; a null ad gives 0.
            double price = 1000 * revenue;
            if (callback != null) {
                NativeAdInfo adNativeInfo = new NativeAdInfo();
                // registerNativeAdView casts this object back to MaxAd to render it.
                adNativeInfo.setAdnNativeAd(maxAd);
                adNativeInfo.setType(getAdNetworkId());
                // The manual path sets false and attaches the MaxAd, while the MREC path sets true
                // and supplies a ready view instead.
                adNativeInfo.setTemplateRender(false);
                callback.onNativeAdLoadSuccess(adNativeInfo, price, false, networkName);
            }
        }


        @Override
        public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
            String errorMessage = "";
            if (error != null) {
                // The message joins code and text with a space, e.g. code 204 with text T gives
                // "204 T"; a null error gives an empty message.
                errorMessage = error.getCode() + " " + error.getMessage();
            }
            AdLog.LogD(TAG, "Native onAdLoadFailed: " + errorMessage);
            if (callback != null) {
                callback.onNativeAdLoadFailed(AdapterErrorBuilder.buildLoadError("Native", mAdapterName, errorMessage));
            }
        }

        @Override
        public void onNativeAdClicked(final MaxAd maxAd) {
            AdLog.LogD(TAG, "Native onAdClicked: " + maxAd);
            if (callback != null) {
                callback.onNativeAdAdClicked();
            }
        }
    }

    /**
     * Receives MREC load results for native ad type 3 and reports the ready MREC view itself to
     * the native callback, taking impressions from onAdDisplayed.
     */
    class MaxMrecNativeAdListener implements MaxAdViewAdListener {
        private NativeAdCallback callback;
        private String placementId;

        public MaxMrecNativeAdListener(NativeAdCallback callback, String placementId) {
            this.callback = callback;
            this.placementId = placementId;
        }

        @Override
        public void onAdLoaded(final MaxAd maxAd) {
            AdLog.LogD(TAG, "Native mrec onAdLoaded: " + maxAd);
            // The view is looked up by placement; if destroyNativeAd removed it before the load
            // finished, no success is reported.
            MaxAdView nativeAdView = mNativeAds.get(placementId);
            String networkName = null;
            if (maxAd != null) {
                networkName = maxAd.getNetworkName();
            }
            double revenue = 0;
            if (maxAd != null) {
                revenue = maxAd.getRevenue();
            }
            double price = 1000 * revenue;
            if (callback != null && nativeAdView != null) {
                NativeAdInfo adNativeInfo = new NativeAdInfo();
                adNativeInfo.setType(getAdNetworkId());
                adNativeInfo.setView(nativeAdView);
                // The MREC path passes the view together with true and never calls setAdnNativeAd.
                adNativeInfo.setTemplateRender(true);
                callback.onNativeAdLoadSuccess(adNativeInfo, price, false, networkName);
            }
        }

        /**
         * Reports only the error's message, not its code, unlike the manual native listener.
         */
        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            String errorMessage = "";
            if (error != null) {
                errorMessage = error.getMessage();
            }
            AdLog.LogD(TAG, "Native mrec onAdLoadFailed: " + errorMessage);
            if (callback != null) {
                callback.onNativeAdLoadFailed(AdapterErrorBuilder.buildLoadError("Native", mAdapterName, errorMessage));
            }
        }

        @Override
        public void onAdClicked(final MaxAd maxAd) {
            AdLog.LogD(TAG, "Native mrec onAdClicked: " + maxAd);
            if (callback != null) {
                callback.onNativeAdAdClicked();
            }
        }

        /**
         * Display failures are logged only and never reach the callback.
         */
        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            AdLog.LogD(TAG, "Native mrec onAdDisplayFailed: " + maxError);
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            AdLog.LogD(TAG, "Native mrec onAdDisplayed: " + maxAd);
            if (callback != null) {
                callback.onNativeAdImpression();
            }
        }

        /**
         * Hidden, expanded and collapsed events are ignored for MREC natives.
         */
        @Override
        public void onAdHidden(MaxAd maxAd) {

        }

        @Override
        public void onAdExpanded(MaxAd maxAd) {

        }

        @Override
        public void onAdCollapsed(MaxAd maxAd) {

        }
    }

    /**
     * Removes a placement's MREC view, loader and stored ad together. The MREC view is stopped and
     * destroyed directly on the calling thread, while the stored ad is destroyed through its
     * loader in a task posted to the UI thread; the loader itself is only dropped from the map.
     */
    @Override
    public void destroyNativeAd(String placementId, NativeAdInfo adNativeInfo) {
        super.destroyNativeAd(placementId, adNativeInfo);
        // Nothing is done beyond the base call when none of the three maps has the placement.
        if (!mNativeAds.containsKey(placementId) && !mNativeLoaders.containsKey(placementId) && !mNativeLoadedAds.containsKey(placementId)) {
            return;
        }

        MaxAdView removed = mNativeAds.remove(placementId);
        if (removed != null) {
            removed.stopAutoRefresh();
            removed.destroy();
        }

        // Both removals happen before the task is posted, so a load starting afterwards finds
        // empty entries and creates new objects.
        final MaxNativeAdLoader maxNativeAdLoader = mNativeLoaders.remove(placementId);
        final MaxAd maxAd = mNativeLoadedAds.remove(placementId);
        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (maxNativeAdLoader != null) {
                    if (maxAd != null) {
                        maxNativeAdLoader.destroy(maxAd);
                    }
                }
            }
        });
    }

    /**
     * Reads the ad type from the extras, 0 when the map is null or has no adType key; the value
     * must be an Integer, since the cast unboxes it and a null value or another type throws.
     */
    private int getAdType(Map<String, Object> localExtras) {
        int adType = 0;
        if (localExtras != null && localExtras.containsKey("adType")) {
            adType = (int) localExtras.get("adType");
        }
        return adType;
    }

    /**
     * Swaps in a new native object that carries the floor under EXTRA_PRICE, without loading it: a
     * manual loader by default, an MREC view for ad type 3. When the matching map already has the
     * placement, destroyNativeAd first clears all three native maps for it; loadNativeAd then
     * reuses the new entry.
     */
    @Override
    public void setNativeFloorPrice(Activity activity, String placementId, Map<String, Object> localExtra, String floorPrice) {
        switch (getAdType(localExtra)) {
            default: {
                if (mNativeLoaders.containsKey(placementId)) {
                    destroyNativeAd(placementId, null);
                }
                MaxNativeAdLoader loader = new MaxNativeAdLoader(placementId, appLovinSdk, activity);
                AdLog.LogD(TAG, "max setNativeExtraParameter: UnitID = " + placementId + " value = " + floorPrice);
                loader.setExtraParameter(EXTRA_PRICE, floorPrice);
                mNativeLoaders.put(placementId, loader);
                break;
            }
            case 3: {
                if (mNativeAds.containsKey(placementId)) {
                    destroyNativeAd(placementId, null);
                }

                // No layout parameters are set here; loadNativeAd applies the 300 by 250 dp size
                // when it reuses this view.
                MaxAdView nativeAdView = new MaxAdView(placementId, MaxAdFormat.MREC, appLovinSdk, activity);
                AdLog.LogD(TAG, "max MREC setNativeExtraParameter: UnitID = " + placementId + " value = " + floorPrice);
                nativeAdView.setExtraParameter(EXTRA_PRICE, floorPrice);
                mNativeAds.put(placementId, nativeAdView);
                break;
            }
        }
    }

    /**
     * Splash shares the native path, so its floor goes through setNativeFloorPrice into the same
     * maps, keyed by the same placement id.
     */
    @Override
    public void setSplashFloorPrice(Activity activity, String placementId, Map<String, Object> localExtra, String floorPrice) {
        AdLog.LogD(TAG, "max setSplashExtraParameter: UnitID = " + placementId + " value = " + floorPrice);
        setNativeFloorPrice(activity, placementId, localExtra, floorPrice);
    }

    /**
     * Maps the banner description to a pixel height: LEADERBOARD gives 90 dp, while BANNER and any
     * other string give 50 dp, each converted through dp2px. A null description makes the string
     * switch throw NullPointerException.
     */
    private int getAdSize(Map<String, Object> localeExtra) {
        String bannerType = MediationUtil.getBannerDesc(localeExtra);
        switch (bannerType) {
            default:
            case "BANNER":
                return Utils.dp2px(MediationUtil.getContext(), 50);
            case "LEADERBOARD":
                return Utils.dp2px(MediationUtil.getContext(), 90);
        }
    }

    /**
     * Forwards banner events for one placement; a successful load hands the cached MaxAdView
     * itself to the callback, with the price and network name. Expanded, collapsed, hidden and
     * display-failed events are only logged.
     */
    class MaxBannerAdListener implements MaxAdViewAdListener {
        private BannerAdCallback callback;
        private String placementId;

        public MaxBannerAdListener(BannerAdCallback callback, String placementId) {
            this.callback = callback;
            this.placementId = placementId;
        }

        @Override
        public void onAdExpanded(final MaxAd maxAd) {
            AdLog.LogD(TAG, "Banner onAdExpanded: " + maxAd);
        }

        @Override
        public void onAdCollapsed(final MaxAd maxAd) {
            AdLog.LogD(TAG, "Banner onAdCollapsed: " + maxAd);
        }

        @Override
        public void onAdLoaded(final MaxAd maxAd) {
            AdLog.LogD(TAG, "Banner onAdLoaded: " + maxAd);
            // The view is taken from mBannerAds by placement; if destroyBannerAd removed it
            // meanwhile, no success is reported.
            MaxAdView max = mBannerAds.get(placementId);
            String networkName = null;
            if (maxAd != null) {
                networkName = maxAd.getNetworkName();
            }
            double revenue = 0;
            if (maxAd != null) {
                revenue = maxAd.getRevenue();
            }
            // Price is the MAX revenue times 1000, e.g. 0.004 gives 4.0.
            double price = 1000 * revenue;
            if (callback != null && max != null) {
                callback.onBannerAdLoadSuccess(max, price, false, networkName);
            }
        }

        @Override
        public void onAdDisplayed(final MaxAd maxAd) {
            // A banner impression is reported each time MAX reports the ad displayed.
            AdLog.LogD(TAG, "Banner onAdDisplayed: " + maxAd);
            if (callback != null) {
                callback.onBannerAdImpression();
            }
        }

        @Override
        public void onAdHidden(final MaxAd maxAd) {
            AdLog.LogD(TAG, "Banner onAdHidden: " + maxAd);
        }

        @Override
        public void onAdClicked(final MaxAd maxAd) {
            AdLog.LogD(TAG, "Banner onAdClicked: " + maxAd);
            if (callback != null) {
                callback.onBannerAdAdClicked();
            }
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            String errorMessage = "";
            if (error != null) {
                errorMessage = error.getMessage();
            }
            AdLog.LogD(TAG, "Banner onAdLoadFailed: " + errorMessage);
            if (callback != null) {
                callback.onBannerAdLoadFailed(AdapterErrorBuilder.buildLoadError("Banner", mAdapterName, errorMessage));
            }
        }

        @Override
        public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
            AdLog.LogD(TAG, "Banner onAdDisplayFailed: " + error);
        }
    }

    /**
     * Forwards rewarded lifecycle events, including display failure, to the callback.
     */
    class MaxRewardAdListener implements MaxRewardedAdListener {
        /**
         * The callback captured at load time; it also receives the show events, since
         * showRewardedVideo does not replace the listener.
         */
        RewardedVideoCallback callback;

        public MaxRewardAdListener(RewardedVideoCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onRewardedVideoStarted(final MaxAd maxAd) {
            AdLog.LogD(TAG, "Reward videoPlaybackBegan:" + maxAd);
            if (callback != null) {
                callback.onRewardedVideoAdStarted();
            }
        }

        @Override
        public void onRewardedVideoCompleted(final MaxAd maxAd) {
            AdLog.LogD(TAG, "Reward onRewardedVideoCompleted:" + maxAd);
            if (callback != null) {
                callback.onRewardedVideoAdEnded();
            }
        }

        @Override
        public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward) {
            AdLog.LogD(TAG, "Reward onUserRewarded:" + maxAd);
            if (callback != null) {
                callback.onRewardedVideoAdRewarded();
            }
        }

        @Override
        public void onAdLoaded(final MaxAd maxAd) {
            AdLog.LogD(TAG, "Reward onAdLoaded:" + maxAd);
            if (callback != null) {
                String networkName = null;
                if (maxAd != null) {
                    networkName = maxAd.getNetworkName();
                }
                double revenue = 0;
                if (maxAd != null) {
                    revenue = maxAd.getRevenue();
                }
                double price = 1000 * revenue;
                callback.onRewardedVideoLoadSuccess(price, false, networkName);
            }
        }

        @Override
        public void onAdDisplayed(final MaxAd maxAd) {
            AdLog.LogD(TAG, "Reward adDisplayed:" + maxAd);
            if (callback != null) {
                callback.onRewardedVideoAdShowSuccess();
            }
        }

        @Override
        public void onAdHidden(final MaxAd maxAd) {
            AdLog.LogD(TAG, "Reward adHidden:" + maxAd);
            if (callback != null) {
                callback.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onAdClicked(final MaxAd maxAd) {
            AdLog.LogD(TAG, "Reward adClicked:" + maxAd);
            if (callback != null) {
                callback.onRewardedVideoAdClicked();
            }
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            AdLog.LogD(TAG, "Reward onAdLoadFailed:" + error);
            if (callback != null) {
                callback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadError("Rewarded Video", mAdapterName, error.getCode(), getErrorString(error.getCode())));
            }
        }

        @Override
        public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
            AdLog.LogD(TAG, "Reward onAdDisplayFailed:" + error);
            if (callback != null) {
                callback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError("Rewarded Video", mAdapterName, error == null ? "" : error.getMessage()));
            }
        }
    }

    /**
     * Forwards interstitial lifecycle events, including display failure, to the callback.
     */
    class MaxInterstitialAdListener implements MaxAdListener {
        /**
         * Captured at load time; it receives display, click and close events too, since
         * showInterstitialAd does not replace the listener.
         */
        InterstitialAdCallback callback;

        public MaxInterstitialAdListener(InterstitialAdCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAdLoaded(final MaxAd maxAd) {
            AdLog.LogD(TAG, "Interstitial onAdLoaded:" + maxAd);
            if (callback != null) {
                String networkName = null;
                if (maxAd != null) {
                    networkName = maxAd.getNetworkName();
                }
                double revenue = 0;
                if (maxAd != null) {
                    revenue = maxAd.getRevenue();
                }
                double price = 1000 * revenue;
                callback.onInterstitialAdLoadSuccess(price, false, networkName);
            }
        }

        @Override
        public void onAdDisplayed(final MaxAd maxAd) {
            AdLog.LogD(TAG, "Interstitial onAdDisplayed:" + maxAd);
            if (callback != null) {
                callback.onInterstitialAdShowSuccess();
            }
        }

        @Override
        public void onAdHidden(final MaxAd maxAd) {
            AdLog.LogD(TAG, "Interstitial onAdHidden:" + maxAd);
            if (callback != null) {
                callback.onInterstitialAdClosed();
            }
        }

        @Override
        public void onAdClicked(final MaxAd maxAd) {
            AdLog.LogD(TAG, "Interstitial adClicked:" + maxAd);
            if (callback != null) {
                callback.onInterstitialAdClicked();
            }
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            AdLog.LogD(TAG, "Interstitial onAdLoadFailed: " + error);
            if (callback != null) {
                callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadError("Interstitial", mAdapterName, error.getCode(), getErrorString(error.getCode())));
            }
        }

        @Override
        public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
            AdLog.LogD(TAG, "Interstitial onAdDisplayFailed: " + error);
            if (callback != null) {
                callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError("Interstitial", mAdapterName, error == null ? "" : error.getMessage()));
            }
        }
    }

    /**
     * Turns a MAX error code into fixed text for load failures: each listed code has its own text,
     * so -500 gives "Server timeout", and any other code reaches the default.
     */
    static String getErrorString(int errorCode) {
        switch (errorCode) {
            case -1:
                return "Unspecified error";

            case -500:
                return "Server timeout";

            case -1001:
                return "Ad fetch timeout";

            case -1009:
                return "No network available";

            case -400:
                return "Unknown server error";

            case 204:
                return "No fill";

            case -300:
                return "No ad pre-loaded";

            case -6:
                return "Unable to render ad";

            case -600:
                return "User closed video before reward";

            default:
                return "Unknown error";
        }
    }

}
