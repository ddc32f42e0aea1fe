/*
 * Base class of the network adapters. For each ad format it offers an overridable set of init,
 * bid, floor-price, load, availability, show, bid-result and destroy methods, plus privacy setters
 * and a shared network start. initAd runs initSdk at most once at a time: units asking while it
 * runs are queued and all hear the one result. After a success, later units are answered at once;
 * after a failure, the next unit starts the network again. The two check methods give a reason
 * string that is empty when a unit may go ahead.
 */
package com.minovik.sdk.mediation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minovik.sdk.InitCallback;
import com.minovik.sdk.R;
import com.minovik.sdk.ad.nativead.NativeAdInfo;
import com.minovik.sdk.ad.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the network adapters in com.minovik.sdk.mobileads (created by AdapterUtils). An adapter
 * overrides the ad formats its network serves and calls these first; here they do nothing, so a
 * format a network leaves alone never answers and its waterfall group times out.
 */
public abstract class CustomAdsAdapter {
    /**
     * The concrete subclass's simple class name, read once per instance.
     */
    protected final String mAdapterName = getClass().getSimpleName();
    /**
     * The network's app key, from the first unit that starts the network ("AppKey" of its params).
     */
    protected String mAppKey;
    /**
     * Set true once initSdk succeeds and set back to false by a failure, so later units start the
     * network again.
     */
    private boolean sdkReady;
    /**
     * True while an initSdk call is under way. It and pendingInits are only read and changed while
     * this object's lock is held.
     */
    private boolean sdkStarting;
    /**
     * Callbacks of the units waiting on the current start, including the one that began it. The
     * list is emptied when the result arrives.
     */
    private final List<InitCallback> pendingInits = new ArrayList<>();

    public abstract int getAdNetworkId();

    public String getAdapterVersion() {
        return "";
    }

    public String getMediationVersion() {
        return "";
    }

    /**
     * The base start succeeds at once on the calling thread, so an adapter that does not override
     * it is ready after its first initAd. A null callback is skipped.
     */
    public void initSdk(InitCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    // Privacy settings: a network without them keeps its defaults.
    public void setGDPRConsent(Context context, boolean consent) {
    }

    public void setAgeRestricted(Context context, boolean restricted) {
    }

    public void setUserAge(Context context, int age) {
    }

    public void setUserGender(Context context, String gender) {
    }

    public void setUSPrivacyLimit(Context context, boolean doNotSell) {
    }

    /**
     * Starts the network once (initSdk); a unit asking while it starts hears the same result.
     */
    protected void initAd(Activity activity, Map<String, Object> extras, InitCallback callback) {
        List<InitCallback> waiting;
        synchronized (this) {
            // The key is kept from the first call whose extras hold an AppKey, even if the network
            // has already started. toString turns a non-string value into text.
            if (mAppKey == null && extras != null && extras.get("AppKey") != null) {
                mAppKey = extras.get("AppKey").toString();
            }
            // When the network is ready, the caller is answered below, outside the lock. Otherwise
            // the callback is queued, and only the caller that sets sdkStarting goes on to run
            // initSdk; the others return and wait.
            if (sdkReady) {
                waiting = null;
            } else {
                pendingInits.add(callback);
                if (sdkStarting) {
                    return;
                }
                sdkStarting = true;
                // This only marks, with a non-null value, that this caller starts the network. The
                // queue itself is read later by takeWaiting.
                waiting = pendingInits;
            }
        }
        if (waiting == null) {
            // Callbacks run outside the lock, both here and after initSdk, so no unit's code runs
            // while the lock is held.
            callback.onSuccess();
            return;
        }
        // Example: units A and B ask while the start runs. Both are queued, only A calls initSdk,
        // and onSuccess then answers A and then B. On failure both get the error, and the next
        // initAd starts over.
        initSdk(new InitCallback() {
            @Override
            public void onSuccess() {
                for (InitCallback each : takeWaiting(true)) {
                    each.onSuccess();
                }
            }

            @Override
            public void onError(com.minovik.sdk.utils.Error error) {
                for (InitCallback each : takeWaiting(false)) {
                    each.onError(error);
                }
            }
        });
    }

    /**
     * Records the result, then hands back a copy of the queue and clears it. The callbacks run
     * from the copy outside the lock, while units that arrive later follow the new sdkReady value.
     */
    private synchronized List<InitCallback> takeWaiting(boolean ready) {
        sdkReady = ready;
        sdkStarting = false;
        List<InitCallback> waiting = new ArrayList<>(pendingInits);
        pendingInits.clear();
        return waiting;
    }

    /**
     * Why a unit can't be loaded or shown here; empty when it can.
     */
    protected String check(String unitId) {
        // Example: null or "" gives "unit id is empty", while "123" gives "".
        return TextUtils.isEmpty(unitId) ? "unit id is empty" : "";
    }

    protected String check(Activity activity, String unitId) {
        // The activity is checked first, so a null activity together with an empty id reports only
        // the activity reason.
        if (activity == null || activity.isFinishing()) {
            return "Activity is null or is finishing";
        }
        return check(unitId);
    }

    /**
     * The "Ad" badge a native ad carries.
     */
    protected TextView getAdView(Map<String, Object> extras) {
        // Built on the application context that MediationUtil holds.
        TextView badge = new TextView(MediationUtil.getContext());
        badge.setText(R.string.ads_badge);
        return badge;
    }

    /**
     * Where a network puts its ad-choices mark.
     */
    protected LinearLayout getOptionsView() {
        return new LinearLayout(MediationUtil.getContext());
    }

    // Interstitial

    public void initInterstitialAd(Activity activity, Map<String, Object> extras, InterstitialAdCallback callback) {
    }

    public void bidInterstitialAd(Activity activity, String unitId, Map<String, Object> extras, InterstitialAdCallback callback) {
    }

    public void setInterstitialFloorPrice(Activity activity, String unitId, Map<String, Object> extras, String floorPrice) {
    }

    public void loadInterstitialAd(Activity activity, String unitId, Map<String, Object> extras, InterstitialAdCallback callback) {
    }

    /**
     * Every availability method in this base answers false, so a format an adapter does not
     * override is never reported ready.
     */
    public boolean isInterstitialAdAvailable(String unitId) {
        return false;
    }

    public void showInterstitialAd(Activity activity, String unitId, InterstitialAdCallback callback) {
    }

    public void bidInterstitialResult(String unitId, boolean isWin, String price) {
    }

    public void destroyInterstitialAd(String unitId) {
    }

    // Rewarded video

    public void initRewardedVideo(Activity activity, Map<String, Object> extras, RewardedVideoCallback callback) {
    }

    public void bidRewardedVideo(Activity activity, String unitId, Map<String, Object> extras, RewardedVideoCallback callback) {
    }

    public void setRewardedFloorPrice(Activity activity, String unitId, Map<String, Object> extras, String floorPrice) {
    }

    public void loadRewardedVideo(Activity activity, String unitId, Map<String, Object> extras, RewardedVideoCallback callback) {
    }

    public boolean isRewardedVideoAvailable(String unitId) {
        return false;
    }

    public void showRewardedVideo(Activity activity, String unitId, RewardedVideoCallback callback) {
    }

    public void bidRewardedResult(String unitId, boolean isWin, String price) {
    }

    public void destroyRewardedVideo(String unitId) {
    }

    // Rewarded interstitial

    public void initRewardedInterstitial(Activity activity, Map<String, Object> extras, RewardedInterstitialCallback callback) {
    }

    public void loadRewardedInterstitial(Activity activity, String unitId, Map<String, Object> extras, RewardedInterstitialCallback callback) {
    }

    public void showRewardedInterstitial(Activity activity, String unitId, RewardedInterstitialCallback callback) {
    }

    public void destroyRewardedInterstitial(String unitId) {
    }

    // Splash

    public void initSplashAd(Activity activity, Map<String, Object> extras, SplashAdCallback callback) {
    }

    public void bidSplashAd(Activity activity, String unitId, Map<String, Object> extras, SplashAdCallback callback) {
    }

    public void setSplashFloorPrice(Activity activity, String unitId, Map<String, Object> extras, String floorPrice) {
    }

    public void loadSplashAd(Activity activity, String unitId, Map<String, Object> extras, SplashAdCallback callback) {
    }

    public boolean isSplashAdAvailable(String unitId) {
        return false;
    }

    public void showSplashAd(Activity activity, String unitId, ViewGroup container, SplashAdCallback callback) {
    }

    public void bidSplashResult(String unitId, boolean isWin, String price) {
    }

    public void destroySplashAd(String unitId) {
    }

    // Banner and MREC

    public void initBannerAd(Activity activity, Map<String, Object> extras, BannerAdCallback callback) {
    }

    public void bidBannerAd(Activity activity, String unitId, Map<String, Object> extras, BannerAdCallback callback) {
    }

    public void setBannerFloorPrice(Activity activity, String unitId, Map<String, Object> extras, String floorPrice) {
    }

    public void loadBannerAd(Activity activity, String unitId, Map<String, Object> extras, BannerAdCallback callback) {
    }

    public boolean isBannerAdAvailable(String unitId) {
        return false;
    }

    public void setAutoUpdate(Activity activity, String unitId, boolean autoUpdate) {
    }

    public void bidBannerResult(String unitId, boolean isWin, String price) {
    }

    public void destroyBannerAd(String unitId) {
    }

    // Native

    public void initNativeAd(Activity activity, Map<String, Object> extras, NativeAdCallback callback) {
    }

    public void bidNativeAd(Activity activity, String unitId, Map<String, Object> extras, NativeAdCallback callback) {
    }

    public void setNativeFloorPrice(Activity activity, String unitId, Map<String, Object> extras, String floorPrice) {
    }

    public void loadNativeAd(Activity activity, String unitId, Map<String, Object> extras, NativeAdCallback callback) {
    }

    public void registerNativeAdView(String unitId, NativeAdView adView, NativeAdInfo info, Map<String, Object> extras, NativeAdCallback callback) {
    }

    public void bidNativeResult(String unitId, boolean isWin, String price) {
    }

    public void destroyNativeAd(String unitId, NativeAdInfo info) {
    }
}
