/*
 * Connects the mediation layer's CustomAdsAdapter contract to the PAG ad SDK for rewarded video,
 * interstitial, banner, native and splash ads. Each format's init hands the inherited initAd a
 * wrapper InitCallback that turns success or an Error into that format's own init event. Rewarded
 * and interstitial ads are loaded here and cached per ad unit id in two concurrent maps. A load
 * that finds a cached ad reports success at once; a fresh load caches the ad and then checks its
 * price against the floor price in extras. Showing removes the ad from its map. Banner, native and
 * splash work goes to manager singletons, and initSdk runs PAGSdk.init on the UI thread.
 */
package com.minovik.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.minovik.sdk.InitCallback;
import com.minovik.sdk.internal.layout.LayerInfo;
import com.minovik.sdk.ad.nativead.NativeAdView;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.AdapterErrorBuilder;
import com.minovik.sdk.mediation.AdnAdInfo;
import com.minovik.sdk.mediation.BannerAdCallback;
import com.minovik.sdk.mediation.CustomAdsAdapter;
import com.minovik.sdk.mediation.InterstitialAdCallback;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.mediation.NativeAdCallback;
import com.minovik.sdk.mediation.RewardedVideoCallback;
import com.minovik.sdk.mediation.SplashAdCallback;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.CompareAdPrice;
import com.minovik.sdk.utils.Error;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class PangleAdapter extends CustomAdsAdapter {
    /**
     * Prefix passed to every AdLog call in this class, including the static price comparison at
     * the end.
     */
    private static String TAG = "Minovik TikTok: ";

    // Rewarded Video
    private ConcurrentMap<String, PAGRewardedAd> mTTRvAds = new ConcurrentHashMap<String, PAGRewardedAd>();

    // Interstitial
    private ConcurrentMap<String, PAGInterstitialAd> mTTFvAds = new ConcurrentHashMap<String, PAGInterstitialAd>();

    /**
     * Built on first use by getRewardedRequest and then reused for every rewarded load made by
     * this adapter instance.
     */
    private PAGRewardedRequest rewardedRequest;
    /**
     * Built on first use by getInterstitialRequest and shared by every interstitial load in the
     * same way.
     */
    private PAGInterstitialRequest interstitialRequest;

    @Override
    public String getMediationVersion() {
        // Asks the SDK's ad manager at call time, so the value reported is the linked SDK's
        // version.
        return TTAdSdk.getAdManager().getSDKVersion();
    }

    @Override
    public String getAdapterVersion() {
        return "";
    }

    @Override
    public int getAdNetworkId() {
        return 5;
    }

    //region Rewarded Video
    @Override
    public void initRewardedVideo(final Activity activity, Map<String, Object> extras, final RewardedVideoCallback callback) {
        // The base call runs first. The wrapper below turns the generic InitCallback outcome into
        // rewarded-video init events, copying the error code and message separately.
        super.initRewardedVideo(activity, extras, callback);
        initAd(activity, extras, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onRewardedVideoInitSuccess();
                }
            }

            @Override
            public void onError(Error error) {
                if (callback != null) {
                    callback.onRewardedVideoInitFailed(AdapterErrorBuilder.buildInitError("Rewarded Video", mAdapterName, error.getErrorCode(), error.getErrorMessage()));
                }
            }
        });
    }

    @Override
    public void loadRewardedVideo(Activity activity, final String adUnitId, Map<String, Object> extras, final RewardedVideoCallback callback) {
        super.loadRewardedVideo(activity, adUnitId, extras, callback);
        // Any exception thrown while starting the load becomes a load-check failure with a generic
        // message, so it does not reach the caller.
        try {
            loadRvAd(adUnitId, extras, callback);
        } catch (Exception e) {
            if (callback != null) {
                callback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Rewarded Video", mAdapterName, "Unknown Error"));
            }
        }
    }

    /**
     * check returns text that describes a problem with the id. TextUtils.isEmpty treats both null
     * and empty text as a pass, and any other text becomes the failure message.
     */
    private void loadRvAd(final String adUnitId, Map<String, Object> extras, final RewardedVideoCallback callback) {
        String debugTip = check(adUnitId);
        if (TextUtils.isEmpty(debugTip)) {
            // A cached ad for this unit short-circuits the request: success is reported at once as
            // (true, null), with no network call and no fresh price comparison.
            PAGRewardedAd ad = mTTRvAds.get(adUnitId);
            if (ad == null) {
                // The listener gets the shared map and the id, so it can cache the ad under the
                // same key when the SDK delivers it.
                PAGRewardedAd.loadAd(adUnitId, getRewardedRequest(), new InnerLoadRvAdListener(callback, adUnitId, mTTRvAds, extras));
            } else {
                if (callback != null) {
                    callback.onRewardedVideoLoadSuccess(true, null);
                }
            }
        } else {
            if (callback != null) {
                callback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Rewarded Video", mAdapterName, debugTip));
            }
        }
    }

    /**
     * Lazy creation with no locking. The single request object is passed to every
     * PAGRewardedAd.loadAd call.
     */
    private PAGRewardedRequest getRewardedRequest() {
        if (rewardedRequest == null) {
            rewardedRequest = new PAGRewardedRequest();
        }
        return rewardedRequest;
    }

    private PAGInterstitialRequest getInterstitialRequest() {
        if (interstitialRequest == null) {
            interstitialRequest = new PAGInterstitialRequest();
        }
        return interstitialRequest;
    }

    @Override
    public void showRewardedVideo(final Activity activity, final String adUnitId, final RewardedVideoCallback callback) {
        super.showRewardedVideo(activity, adUnitId, callback);

        // The readiness check, the show and the cache removal all run inside this posted Runnable
        // on the UI thread, not on the caller's thread.
        MediationUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The two-argument check validates the activity as well as the id. Any
                    // non-empty text stops the show before the cache is touched.
                    String noReadyTip = check(activity, adUnitId);
                    if (!TextUtils.isEmpty(noReadyTip)) {
                        if (callback != null) {
                            callback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError("Rewarded Video", mAdapterName, noReadyTip));
                        }
                        return;
                    }

                    PAGRewardedAd ad = mTTRvAds.get(adUnitId);
                    if (ad != null) {
                        // The listener is attached before show so that the first interaction
                        // events reach the callback.
                        ad.setAdInteractionListener(new InnerRvAdShowListener(callback));
                        ad.show(activity);

                        // The ad is removed right after show is requested, so
                        // isRewardedVideoAvailable turns false and the next load must fetch a new
                        // ad. The interaction listener keeps its own reference to the callback.
                        mTTRvAds.remove(adUnitId);
                    } else {
                        if (callback != null) {
                            callback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError("Rewarded Video", mAdapterName, "TikTok RewardedVideo is not ready"));
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        // Any exception here is reported with the same fixed not-ready text. The
                        // interstitial path forwards the exception message instead.
                        callback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError("Rewarded Video", mAdapterName, "TikTok RewardedVideo is not ready"));
                    }
                }
            }
        });
    }

    @Override
    public boolean isRewardedVideoAvailable(String adUnitId) {
        // Availability means only that an ad is present in the cache. A null or empty id returns
        // false before the lookup, which keeps a null key away from ConcurrentHashMap.get, since
        // that method throws on null.
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        PAGRewardedAd ad = mTTRvAds.get(adUnitId);
        return ad != null;
    }

    @Override
    public void destroyRewardedVideo(String adUnitId) {
        super.destroyRewardedVideo(adUnitId);
        // Only the cached reference is dropped; no SDK call is made on the ad object here.
        mTTRvAds.remove(adUnitId);
    }

    @Override
    public void bidRewardedResult(String adUnitId, boolean isWin, String price) {
        // The auction outcome goes only to an ad that is still cached, so it does nothing after
        // show or destroy has removed it. The price is parsed with Double.parseDouble, and a loss
        // is sent with two empty strings.
        PAGRewardedAd rewardedAd = mTTRvAds.get(adUnitId);
        if (rewardedAd != null) {
            if (isWin) {
                rewardedAd.win(Double.parseDouble(price));
            } else {
                rewardedAd.loss(Double.parseDouble(price), "", "");
            }

            AdLog.LogD("TikTokRewarded", adUnitId + " bid result: " + isWin + ", price = " + price);
        }
    }

    /**
     * A static nested class that holds only the callback and maps PAG rewarded interaction events
     * onto it. Every method ignores a null callback.
     */
    private static class InnerRvAdShowListener implements PAGRewardedAdInteractionListener {
        private RewardedVideoCallback callback;

        private InnerRvAdShowListener(RewardedVideoCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAdShowed() {
            if (callback != null) {
                callback.onRewardedVideoAdStarted();
                callback.onRewardedVideoAdShowSuccess();
            }
        }

        @Override
        public void onUserEarnedReward(PAGRewardItem item) {
            if (callback != null) {
                callback.onRewardedVideoAdRewarded();
            }
        }

        @Override
        public void onUserEarnedRewardFail(int code, String message) {
            if (callback != null) {
                // A reward failure is reported as a show failure with fixed text. The SDK's code
                // and message are not forwarded.
                callback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError("Rewarded Video", "TikTokAdapter", "TikTok rewardedVideo play failed"));
            }
        }


        @Override
        public void onAdClicked() {
            if (callback != null) {
                callback.onRewardedVideoAdClicked();
            }
        }

        @Override
        public void onAdDismissed() {
            // Dismissal reports closed first and then ended.
            if (callback != null) {
                callback.onRewardedVideoAdClosed();
                callback.onRewardedVideoAdEnded();
            }
        }
    }

    /**
     * A non-static inner class, so compareResult can call the enclosing adapter's
     * bidRewardedResult and destroyRewardedVideo. Its map field holds the same map instance that
     * the adapter passes in.
     */
    private class InnerLoadRvAdListener implements PAGRewardedAdLoadListener {

        private RewardedVideoCallback mCallback;
        private Map<String, Object> extras;
        private String mCodeId;
        private ConcurrentMap<String, PAGRewardedAd> mTTRvAds;

        private InnerLoadRvAdListener(RewardedVideoCallback callback, String codeId, ConcurrentMap<String, PAGRewardedAd> ttRvAds, Map<String, Object> extras) {
            this.mCallback = callback;
            this.mCodeId = codeId;
            this.mTTRvAds = ttRvAds;
            this.extras = extras;
        }

        @Override
        public void onError(int i, String s) {
            if (mCallback != null) {
                // The SDK's numeric code and message pass straight into the load error.
                mCallback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadError("Rewarded Video", "TikTokAdapter", i, s));
            }
        }

        @Override
        public void onAdLoaded(PAGRewardedAd rewardedAd) {
            // A success callback that delivers no ad counts as a load failure, and nothing is
            // cached.
            if (rewardedAd == null) {
                if (mCallback != null) {
                    mCallback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadError("Rewarded Video", "TikTokAdapter", "TikTok RewardedVideo load failed"));
                }
                return;
            }

            // The ad is cached only when a callback exists. With a null callback the loaded ad is
            // discarded, and isRewardedVideoAvailable stays false.
            if (mCallback != null) {
                // The put must come before the price comparison. On a failed comparison,
                // bidRewardedResult needs the cached ad to send the loss, and destroyRewardedVideo
                // then removes it.
                mTTRvAds.put(mCodeId, rewardedAd);
                PangleAdapter.loadPriceCompareToFloorPrice(mCodeId, rewardedAd.getMediaExtraInfo(), extras, new CompareAdPrice() {
                    @Override
                    public void compareResult(boolean isCompareSuccess, String bidName, double loadPrice, double floorPrice) {
                        // Example: a media price of 1.5 against a floor of 1.2 gives success with
                        // loadPrice 1.5 and bidName "Bidding". A price of 0.8 against the same
                        // floor sends a loss at 1.2, removes the ad and reports a load failure.
                        if (isCompareSuccess) {
                            mCallback.onRewardedVideoLoadSuccess(loadPrice, false, bidName);
                        } else {
                            bidRewardedResult(mCodeId, false, String.valueOf(floorPrice));
                            destroyRewardedVideo(mCodeId);
                            mCallback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadError("Rewarded Video", "TikTokAdapter", "load price < floor price"));
                        }
                    }
                });
            }
        }

    }
    //endregion

    //region Interstitial
    @Override
    public void initInterstitialAd(Activity activity, Map<String, Object> extras, final InterstitialAdCallback callback) {
        // This mirrors rewarded init: the base call runs first, then the wrapper maps the outcome
        // onto interstitial init events with the code and message.
        super.initInterstitialAd(activity, extras, callback);

        initAd(activity, extras, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onInterstitialAdInitSuccess();
                }
            }

            @Override
            public void onError(Error error) {
                if (callback != null) {
                    callback.onInterstitialAdInitFailed(AdapterErrorBuilder.buildInitError("Interstitial", mAdapterName, error.getErrorCode(), error.getErrorMessage()));
                }
            }
        });
    }

    @Override
    public void loadInterstitialAd(Activity activity, String adUnitId, Map<String, Object> extras, InterstitialAdCallback callback) {
        super.loadInterstitialAd(activity, adUnitId, extras, callback);
        try {
            // The load uses the context returned by MediationUtil rather than the activity.
            // Exceptions are turned into a generic load-check failure, as in the rewarded path.
            Context context = MediationUtil.getContext();
            loadInterstitial(context, adUnitId, extras, callback);
        } catch (Exception e) {
            if (callback != null) {
                callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Interstitial", mAdapterName, "Unknown Error"));
            }
        }
    }

    private void loadInterstitial(Context context, final String adUnitId, Map<String, Object> extras, final InterstitialAdCallback callback) {
        String tip = check(adUnitId);
        if (TextUtils.isEmpty(tip)) {
            // Same cache short-circuit as for rewarded video: a cached ad reports (true, null)
            // success and returns before any request is made.
            PAGInterstitialAd ttFullScreenVideoAd = mTTFvAds.get(adUnitId);
            if (ttFullScreenVideoAd != null) {
                if (callback != null) {
                    callback.onInterstitialAdLoadSuccess(true, null);
                }
                return;
            }
            // Only an id that passes validation and has no cached ad reaches the SDK request.
            realLoadFullScreenVideoAd(context, adUnitId, extras, callback);
        } else if (callback != null) {
            callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Interstitial", mAdapterName, tip));
        }
    }

    @Override
    public void showInterstitialAd(final Activity activity, final String adUnitId, final InterstitialAdCallback callback) {
        super.showInterstitialAd(activity, adUnitId, callback);

        // Show runs on the UI thread, and the ad is taken out of the cache right after show is
        // called, as in the rewarded path.
        MediationUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String noReadyTip = check(activity, adUnitId);
                    if (!TextUtils.isEmpty(noReadyTip)) {
                        if (callback != null) {
                            callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError("Interstitial", mAdapterName, noReadyTip));
                        }
                        return;
                    }

                    PAGInterstitialAd ad = mTTFvAds.get(adUnitId);
                    if (ad != null) {
                        ad.setAdInteractionListener(new InnerAdInteractionListener(callback));
                        ad.show(activity);

                        mTTFvAds.remove(adUnitId);
                    } else {
                        if (callback != null) {
                            callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError("Interstitial", mAdapterName, "TikTok InterstitialAd is not ready"));
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        // Unlike the rewarded show, the exception's own message is forwarded here
                        // as the failure text.
                        callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError("Interstitial", mAdapterName, e.getMessage()));
                    }
                }
            }
        });
    }

    @Override
    public boolean isInterstitialAdAvailable(String adUnitId) {
        // Same presence-based availability as rewarded, with the null or empty id guard before the
        // map lookup.
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        PAGInterstitialAd ad = mTTFvAds.get(adUnitId);
        return ad != null;
    }

    @Override
    public void destroyInterstitialAd(String adUnitId) {
        super.destroyInterstitialAd(adUnitId);
        // Drops the cached interstitial reference only.
        mTTFvAds.remove(adUnitId);
    }

    @Override
    public void bidInterstitialResult(String adUnitId, boolean isWin, String price) {
        // Same win or loss reporting as for rewarded, against the cached interstitial. It does
        // nothing once the ad has been shown or destroyed.
        PAGInterstitialAd interstitialAd = mTTFvAds.get(adUnitId);
        if (interstitialAd != null) {
            if (isWin) {
                interstitialAd.win(Double.parseDouble(price));
            } else {
                interstitialAd.loss(Double.parseDouble(price), "", "");
            }

            AdLog.LogD("TikTokInterstitial", adUnitId + " bid result: " + isWin + ", price = " + price);
        }
    }

    /**
     * Maps only show, click and dismiss onto the interstitial callback. There is no started or
     * ended pairing as there is for rewarded.
     */
    private static class InnerAdInteractionListener implements PAGInterstitialAdInteractionListener {

        private InterstitialAdCallback mCallback;

        private InnerAdInteractionListener(InterstitialAdCallback callback) {
            this.mCallback = callback;
        }

        @Override
        public void onAdShowed() {
            if (mCallback != null) {
                mCallback.onInterstitialAdShowSuccess();
            }
        }

        @Override
        public void onAdClicked() {
            if (mCallback != null) {
                mCallback.onInterstitialAdClicked();
            }
        }

        @Override
        public void onAdDismissed() {
            if (mCallback != null) {
                mCallback.onInterstitialAdClosed();
            }
        }
    }

    /**
     * A non-static inner class, so it can use the adapter's mTTFvAds, mAdapterName,
     * bidInterstitialResult and destroyInterstitialAd directly. Its error label is the adapter
     * name, whereas the rewarded load listener uses a fixed label.
     */
    private class InnerIsAdListener implements PAGInterstitialAdLoadListener {

        private InterstitialAdCallback mCallback;
        private Map<String, Object> extras;
        private String mAdUnitId;

        InnerIsAdListener(InterstitialAdCallback callback, Map<String, Object> extras, String adUnitId) {
            this.mCallback = callback;
            this.mAdUnitId = adUnitId;
            this.extras = extras;
        }

        @Override
        public void onError(int code, String msg) {
            if (mCallback != null) {
                mCallback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadError("Interstitial", mAdapterName, code, msg));
            }
        }

        @Override
        public void onAdLoaded(PAGInterstitialAd ad) {
            // A null ad delivered on success is reported as a load failure and is never cached.
            if (ad == null) {
                if (mCallback != null) {
                    mCallback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadError("Interstitial", mAdapterName, "TikTok InterstitialAd ad load failed"));
                }
                return;
            }

            AdLog.LogD(TAG, "loadInterstitialAd onFullScreenVideoAdLoad");
            if (mCallback != null) {
                // Cached before the price comparison for the same reason as rewarded: the loss
                // report and the destroy on a failed comparison both look the ad up by id.
                mTTFvAds.put(mAdUnitId, ad);
                PangleAdapter.loadPriceCompareToFloorPrice(mAdUnitId, ad.getMediaExtraInfo(), extras, new CompareAdPrice() {
                    @Override
                    public void compareResult(boolean isCompareSuccess, String bidName, double loadPrice, double floorPrice) {
                        if (isCompareSuccess) {
                            mCallback.onInterstitialAdLoadSuccess(loadPrice, false, bidName);
                        } else {
                            // The loss is reported at the floor price, not at the ad's own price,
                            // and the ad is then removed from the cache.
                            bidInterstitialResult(mAdUnitId, false, String.valueOf(floorPrice));
                            destroyInterstitialAd(mAdUnitId);
                            mCallback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadError("Interstitial", mAdapterName, "load price < floor price"));
                        }
                    }
                });
            }
        }
    }
    //endregion

    //region Banner
    @Override
    public void initBannerAd(Activity activity, Map<String, Object> extras, final BannerAdCallback callback) {
        // The banner init wrapper forwards the error code and message into the banner init
        // failure.
        super.initBannerAd(activity, extras, callback);

        initAd(activity, extras, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onBannerAdInitSuccess();
                }
            }

            @Override
            public void onError(Error error) {
                if (callback != null) {
                    callback.onBannerAdInitFailed(AdapterErrorBuilder.buildInitError("Banner", mAdapterName, error.getErrorCode(), error.getErrorMessage()));
                }
            }
        });
    }

    @Override
    public void loadBannerAd(Activity activity, String adUnitId, Map<String, Object> extras, BannerAdCallback callback) {
        super.loadBannerAd(activity, adUnitId, extras, callback);

        // The id is validated here, before anything is handed to TikTokBannerManager.
        String tip = check(adUnitId);
        if (!TextUtils.isEmpty(tip)) {
            if (callback != null) {
                callback.onBannerAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Banner", mAdapterName, tip));
            }
            return;
        }

        // The adapter keeps no banner state of its own; loading, availability, destroy and bid
        // results all go to the TikTokBannerManager singleton.
        TikTokBannerManager.getInstance().loadAd(adUnitId, extras, callback);
    }

    @Override
    public boolean isBannerAdAvailable(String adUnitId) {
        return TikTokBannerManager.getInstance().isAdAvailable(adUnitId);
    }

    @Override
    public void setAutoUpdate(Activity activity, String adUnitId, boolean isAutoUpdate) {
        // Only forwards to the base class; nothing is passed to the banner manager.
        super.setAutoUpdate(activity, adUnitId, isAutoUpdate);
    }

    @Override
    public void destroyBannerAd(final String adUnitId) {
        super.destroyBannerAd(adUnitId);
        // Destroy is posted to the UI thread, so it runs after this method returns.
        MediationUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TikTokBannerManager.getInstance().destroyAd(adUnitId);
            }
        });
    }

    @Override
    public void bidBannerResult(String adUnitId, boolean isWin, String price) {
        TikTokBannerManager.getInstance().bidBannerResult(adUnitId, isWin, price);
    }
    //endregion Banner

    //region Native
    @Override
    public void initNativeAd(final Activity activity, Map<String, Object> extras, final NativeAdCallback callback) {
        super.initNativeAd(activity, extras, callback);

        initAd(activity, extras, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onNativeAdInitSuccess();
                }
            }

            @Override
            public void onError(Error error) {
                if (callback != null) {
                    // Unlike the other formats, the native and splash init failures pass
                    // error.toString() as a single message rather than a code and message.
                    callback.onNativeAdInitFailed(AdapterErrorBuilder.buildInitError("Native", mAdapterName, error.toString()));
                }
            }
        });
    }

    @Override
    public void loadNativeAd(Activity activity, String adUnitId, Map<String, Object> extras, NativeAdCallback callback) {
        super.loadNativeAd(activity, adUnitId, extras, callback);

        String tip = check(adUnitId);
        if (!TextUtils.isEmpty(tip)) {
            if (callback != null) {
                callback.onNativeAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Native", mAdapterName, tip));
            }
            return;
        }

        // After the id passes validation, the load goes to TikTokNativeManager with the context
        // from MediationUtil.
        TikTokNativeManager.getInstance().loadAd(MediationUtil.getContext(), adUnitId, extras, callback);
    }

    @Override
    public void registerNativeAdView(String adUnitId, NativeAdView layout, AdnAdInfo adnAdInfo, Map<String, Object> extras, NativeAdCallback callback) {
        super.registerNativeAdView(adUnitId, layout, adnAdInfo, extras, callback);
        // The view from getAdView(extras) is added to the layout and brought to the front, so it
        // draws above the layout's other children. This happens before the layout is registered
        // with the native manager.
        TextView adChoiceView = getAdView(extras);
        layout.addView(adChoiceView);
        adChoiceView.bringToFront();

        TikTokNativeManager.getInstance().registerView(adUnitId, layout, adnAdInfo, callback);
    }

    @Override
    public void destroyNativeAd(String adUnitId, AdnAdInfo adnAdInfo) {
        super.destroyNativeAd(adUnitId, adnAdInfo);
        // Destroy is delegated with the ad info, so the manager can identify which native ad to
        // release.
        TikTokNativeManager.getInstance().destroyAd(adUnitId, adnAdInfo);
    }

    @Override
    public void bidNativeResult(String adUnitId, boolean isWin, String price) {
        TikTokNativeManager.getInstance().bidNativeResult(adUnitId, isWin, price);
    }
    //endregion  Native

    //region Splash
    @Override
    public void initSplashAd(Activity activity, Map<String, Object> extras, final SplashAdCallback callback) {
        // Like native init, a failure is reported with error.toString().
        super.initSplashAd(activity, extras, callback);

        initAd(activity, extras, new InitCallback() {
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
     * Reads the adType entry from extras. Null extras or a missing key give 0. The value is
     * unboxed with an int cast, so it must be stored as an Integer.
     */
    private int getAdType(Map<String, Object> extras) {
        int adType = 0;
        if (extras != null && extras.containsKey("adType")) {
            adType = (int) extras.get("adType");
        }
        return adType;
    }

    @Override
    public void loadSplashAd(Activity activity, final String adUnitId, final Map<String, Object> extras, final SplashAdCallback callback) {
        super.loadSplashAd(activity, adUnitId, extras, callback);

        // Validation comes before adType is read, so a bad id fails the same way on both splash
        // paths.
        String tip = check(adUnitId);
        if (!TextUtils.isEmpty(tip)) {
            if (callback != null) {
                callback.onSplashAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Splash", mAdapterName, tip));
            }
            return;
        }

        int adType = getAdType(extras);
        // adType 1: splash is served from a native ad
        if (adType == 1) {
            // This anonymous callback adapts native events into splash events. On load it wraps
            // the ad in a NativeAdView from LayerInfo and registers that view with the manager,
            // passing itself as the callback. It then hands the view to the splash callback.
            TikTokNativeManager.getInstance().loadAd(MediationUtil.getContext(), adUnitId, extras, new NativeAdCallback() {
                @Override
                public void onNativeAdLoadSuccess(AdnAdInfo info, boolean isPreload, String extInfo) {
                    AdLog.LogD(TAG, "Splash onNativeAdLoadSuccess: " + extInfo);
                    NativeAdView adView = LayerInfo.createNativeAdView(MediationUtil.getContext(), info);
                    TikTokNativeManager.getInstance().registerView(adUnitId, adView, info, this);

                    if (callback != null) {
                        callback.onSplashAdLoadSuccess(adView, false);
                    }
                }

                // Bid and init events from the native manager are ignored on the splash path.
                @Override
                public void onNativeAdBidSuccess(String price) {

                }

                @Override
                public void onNativeAdBidFailed(AdapterError error) {

                }

                @Override
                public void onNativeAdInitSuccess() {

                }

                @Override
                public void onNativeAdInitFailed(AdapterError error) {

                }

                @Override
                public void onNativeAdLoadSuccess(AdnAdInfo info, double price, boolean isPreload, String extInfo) {
                    AdLog.LogD(TAG, "Splash onNativeAdLoadSuccess: " + extInfo + ", price: " + price);
                    NativeAdView adView = LayerInfo.createNativeAdView(MediationUtil.getContext(), info);
                    TikTokNativeManager.getInstance().registerView(adUnitId, adView, info, this);

                    if (callback != null) {
                        callback.onSplashAdLoadSuccess(adView, price, false, extInfo);
                    }
                }

                @Override
                public void onNativeAdLoadFailed(AdapterError error) {
                    // A null error gives an empty message. The failure is reported as a load-check
                    // error.
                    String msg = "";
                    if (error != null) {
                        msg = error.getMessage();
                    }

                    AdLog.LogD(TAG, "Splash onAdLoadFailed: " + msg);
                    if (callback != null) {
                        callback.onSplashAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Splash", mAdapterName, msg));
                    }
                }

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
            });
        } else {
            // Every adType other than 1, including the default 0, is loaded through
            // TikTokSplashManager.
            TikTokSplashManager.getInstance().loadAd(MediationUtil.getContext(), adUnitId, extras, callback);
        }
    }

    @Override
    public void showSplashAd(Activity activity, String adUnitId, ViewGroup container, SplashAdCallback callback) {
        super.showSplashAd(activity, adUnitId, container, callback);

        // Show always goes to TikTokSplashManager, whatever adType the load used. Only the
        // activity, id and callback are passed to it.
        TikTokSplashManager.getInstance().showAd(activity, adUnitId, callback);
    }

    @Override
    public void destroySplashAd(String adUnitId) {
        super.destroySplashAd(adUnitId);
        // Both managers are cleared, because the load may have gone through either of them
        // depending on adType. The native destroy is called with null ad info.
        destroyNativeAd(adUnitId, null);
        TikTokSplashManager.getInstance().destroyAd(adUnitId);
    }

    @Override
    public void bidSplashResult(String adUnitId, boolean isWin, String price) {
        // Splash bid results go to the native manager, just as banner and native bid results go to
        // their managers.
        TikTokNativeManager.getInstance().bidNativeResult(adUnitId, isWin, price);
    }
    //endregion Splash

    @Override
    public void initSdk(final InitCallback callback) {
        // If the SDK is already initialized, success is reported at once and a second PAGSdk.init
        // call is skipped.
        if (PAGSdk.isInitSuccess()) {
            AdLog.LogD(TAG, "TikTok SDK Init isInitSuccess = true");
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        // Built before the init is posted, so the posted Runnable can hand it to PAGSdk.init. A
        // failure wraps the SDK code and message in an Error.
        final PAGSdk.PAGInitCallback initCallback = new PAGSdk.PAGInitCallback() {
            @Override
            public void success() {
                AdLog.LogD(TAG, "TikTok SDK Init Success");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void fail(int i, String s) {
                AdLog.LogE(TAG, "TikTok SDK Init Failed, code: " + i + ", msg: " + s);

                if (callback != null) {
                    callback.onError(new Error(i, s, i));
                }
            }
        };

        // The init call is posted to the UI thread, and the callback fires later from the SDK, not
        // from inside initSdk.
        MediationUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = MediationUtil.getContext();
                // The inherited app key is used as the app id, and the consent and age-restriction
                // fields become GDPR and child-directed flags.
                PAGSdk.init(context, buildConfig(context, mAppKey, mUserConsent, mAgeRestricted), initCallback);
            }
        });

    }

    /**
     * debugLog follows the inherited testMode flag, and the package name comes from the context's
     * ApplicationInfo.
     */
    private PAGConfig buildConfig(Context context, String appId, Boolean gdprConsent, Boolean isCoppa) {
        PAGConfig.Builder builder = new PAGConfig.Builder()
                .appId(appId)
                // 建议使用 TextureView
                .useTextureView(true)
                // 日志级别
                .debugLog(testMode)
                .setPackageName(context.getApplicationInfo().packageName);

        // The consent flags are Boolean objects. A null flag leaves the setting unset in the
        // builder, true maps to 1 and false maps to 0. For example, gdprConsent false calls
        // setGDPRConsent(0).
        if (gdprConsent != null) {
            builder.setGDPRConsent(gdprConsent ? 1 : 0);
        }
        if (isCoppa != null) {
            builder.setChildDirected(isCoppa ? 1 : 0);
        }
        return builder.build();
    }

    private void realLoadFullScreenVideoAd(Context context, String adUnitId, Map<String, Object> extras, InterstitialAdCallback callback) {
        // Each load gets a new listener that carries its own callback, extras and id, while the
        // request object is shared.
        InnerIsAdListener listener = new InnerIsAdListener(callback, extras, adUnitId);
        PAGInterstitialAd.loadAd(adUnitId, getInterstitialRequest(), listener);
    }

    /**
     * Public and static, so other code can reuse the same floor check. Both maps must be non-null,
     * because containsKey is called on them directly.
     */
    public static void loadPriceCompareToFloorPrice(final String adUnitId, Map<String, Object> price, Map<String, Object> extras, CompareAdPrice callback) {
        Object loadPriceObj = "0";
        // A missing or null price entry falls back to "0". Each value is then parsed through
        // toString, so numbers and numeric strings both work.
        if (price.containsKey("price") && price.get("price") != null) {
            loadPriceObj = price.get("price");
        }

        Object floorPriceObj = "0";
        if (extras.containsKey("price") && extras.get("price") != null) {
            floorPriceObj = extras.get("price");
        }

        double loadPrice = 0;
        double floorPrice = 0;
        // If the ad price fails to parse, both prices stay 0 and the ad is treated as a waterfall
        // ad. If only the floor fails, the parsed ad price is compared against a floor of 0.
        try {
            loadPrice = Double.parseDouble(loadPriceObj.toString());
            floorPrice = Double.parseDouble(floorPriceObj.toString());
        } catch (NumberFormatException e) {
            AdLog.LogE(TAG, "NumberFormatException: " + e);
        }


        AdLog.LogD(TAG, "adUnitId = " + adUnitId + " load price = " + loadPrice + " floorPrice = " + floorPrice);
        // An ad price of 0 is treated as a waterfall result: success with a null bidName, and the
        // floor is reported as the price. Example: no ad price with a floor of 0.5 gives
        // compareResult(true, null, 0.5, 0.5).
        if (loadPrice == 0) {
            AdLog.LogD(TAG, "adUnitId = " + adUnitId + " load price = 0 load success execute waterfall");
            callback.compareResult(true, null, floorPrice, floorPrice);
        } else {
            // Otherwise this is a bidding result that passes when the price meets or exceeds the
            // floor. Example: 2.0 against a floor of 2.0 passes, and 1.9 against 2.0 fails.
            callback.compareResult(loadPrice >= floorPrice, "Bidding", loadPrice, floorPrice);
        }
    }

}
