/*
 * Connects the mediation framework's CustomAdsAdapter contract to the HyBid SDK for four ad
 * formats: banner, interstitial, rewarded video and native. Each format keeps its ads in a
 * ConcurrentHashMap keyed by ad unit id. Load methods fill that map, availability checks read it,
 * and show and destroy methods take entries from it. Banners are stored as soon as their load
 * starts. Interstitial and rewarded ads are stored by their listener only when the SDK reports
 * them loaded, and native ads are stored when the request succeeds. Most SDK work is posted to the
 * UI thread through HandlerUtils, while availability checks read the maps on the calling thread.
 * Close events of interstitial and rewarded ads call the matching destroy method, so the next load
 * builds a new ad object.
 */
package com.minovik.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minovik.sdk.InitCallback;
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
import com.minovik.sdk.utils.Error;
import com.minovik.sdk.utils.HandlerUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.pubnative.lite.sdk.d_2;
import net.pubnative.lite.sdk.interstitial.a_2;
import net.pubnative.lite.sdk.models.AdSize;
import net.pubnative.lite.sdk.models.f;
import net.pubnative.lite.sdk.views.HyBidAdView;
import net.pubnative.lite.sdk.views.HyBidBannerAdView;
import net.pubnative.lite.sdk.views.HyBidLeaderboardAdView;
import net.pubnative.lite.sdk.views.HyBidMRectAdView;

public class PubNativeAdapter extends CustomAdsAdapter {

    private static final String TAG = "PubNativeAdapter";
    /**
     * Banner views by ad unit id. A view is present from the start of its load until a load
     * failure or a destroy, so its presence does not mean the banner has finished loading.
     */
    private final ConcurrentHashMap<String, HyBidAdView> bannerAds = new ConcurrentHashMap<>();
    /**
     * Interstitial objects by ad unit id. Only HyBidInterstitialListener.onInterstitialLoaded puts
     * entries here, so an entry means a load completed and the ad has not yet been dismissed,
     * failed or destroyed.
     */
    private final ConcurrentHashMap<String, a_2> interstitialAds = new ConcurrentHashMap<>();
    /**
     * Rewarded objects by ad unit id. Only HyBidRewardedListener.onRewardedLoaded puts entries
     * here, so an entry means a completed load that has not been closed, failed or destroyed.
     */
    private final ConcurrentHashMap<String, net.pubnative.lite.sdk.rewarded.a_2> rewardAds = new ConcurrentHashMap<>();
    /**
     * Native ads by ad unit id. An entry is put on request success and replaced by the next
     * successful request for the same id.
     */
    private final ConcurrentHashMap<String, f> nativeAds = new ConcurrentHashMap<>();
    /**
     * One request object for every native ad unit. It is created lazily on the UI thread by the
     * first loadNativeAd and reused after that.
     */
    private net.pubnative.lite.sdk.i.a_2 nativeAdRequest = null;

    // Picks the banner view type and size from the banner description; unknown values fall back to a standard banner.
    private HyBidAdView getHyBidAdView(Map<String, Object> extras) {
        HyBidAdView hyBidAdView;
        String desc = MediationUtil.getBannerDesc(extras);
        // A switch on a String throws NullPointerException when the value is null, so the default
        // branch only covers non-null unknown values. For example, "RECTANGLE" gives a 300x250
        // view and "LEADERBOARD" gives 728x90.
        switch (desc) {
            case "RECTANGLE":
                hyBidAdView = new HyBidMRectAdView(MediationUtil.getContext());
                hyBidAdView.setAdSize(AdSize.SIZE_300x250);
                break;
            case "LEADERBOARD":
                hyBidAdView = new HyBidLeaderboardAdView(MediationUtil.getContext());
                hyBidAdView.setAdSize(AdSize.SIZE_728x90);
                break;
            case "BANNER":
                hyBidAdView = new HyBidBannerAdView(MediationUtil.getContext());
                hyBidAdView.setAdSize(AdSize.SIZE_300x50);
                break;
            // The default branch repeats BANNER, so an unrecognised description still yields a
            // 300x50 view instead of failing.
            default:
                hyBidAdView = new HyBidBannerAdView(MediationUtil.getContext());
                hyBidAdView.setAdSize(AdSize.SIZE_300x50);
                break;
        }
        return hyBidAdView;
    }

    @Override
    public void destroyBannerAd(final String adUnitId) {
        // The map removal and the call on the removed view both run on the UI thread. Removing
        // first means a repeated destroy for the same id finds nothing and does nothing.
        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HyBidAdView bannerAd = bannerAds.remove(adUnitId);
                if (bannerAd != null) {
                    bannerAd.c();
                }
            }
        });
    }

    @Override
    public void destroyInterstitialAd(String adUnitId) {
        super.destroyInterstitialAd(adUnitId);
        // Unlike the other destroy methods, this one runs on the calling thread. It is also
        // reached from onInterstitialDismissed, which clears the shown ad so
        // isInterstitialAdAvailable becomes false.
        a_2 interstitialAd = interstitialAds.remove(adUnitId);
        if (interstitialAd != null) {
            interstitialAd.e();
        }
    }

    @Override
    public void destroyNativeAd(final String adUnitId, AdnAdInfo nativeAdViewBinder) {
        super.destroyNativeAd(adUnitId, nativeAdViewBinder);
        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The entry is removed before its j() call, so a second destroy for the same id is
                // a no-op.
                f nativeAd = nativeAds.remove(adUnitId);
                if (nativeAd != null) {
                    nativeAd.j();
                }
            }
        });
    }

    @Override
    public void destroyRewardedVideo(final String adUnitId) {
        // Also reached from HyBidRewardedListener.onRewardedClosed, so a shown rewarded ad leaves
        // rewardAds once it is closed.
        super.destroyRewardedVideo(adUnitId);
        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                net.pubnative.lite.sdk.rewarded.a_2 rewardedAd = rewardAds.remove(adUnitId);
                if (rewardedAd != null) {
                    rewardedAd.c();
                }
            }
        });
    }

    @Override
    public int getAdNetworkId() {
        // Fixed network id. loadNativeAd also stamps it into every AdnAdInfo through setType.
        return 11;
    }

    @Override
    public String getAdapterVersion() {
        return "";
    }

    @Override
    public String getMediationVersion() {
        return "2.12.1";
    }

    @Override
    public void initBannerAd(Activity activity, final Map<String, Object> extras, final BannerAdCallback callback) {
        super.initBannerAd(activity, extras, callback);
        // Only translates the init outcome. onError wraps the error text into a banner init error
        // and onSuccess is forwarded directly. With a null callback the outcome is dropped.
        initAd(activity, extras, new InitCallback() {
            @Override
            public void onError(Error error) {
                if (callback != null) {
                    callback.onBannerAdInitFailed(AdapterErrorBuilder.buildInitError("Banner", mAdapterName, error.toString()));
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onBannerAdInitSuccess();
                }
            }
        });
    }

    @Override
    public void initInterstitialAd(Activity activity, Map<String, Object> extras, final InterstitialAdCallback callback) {
        super.initInterstitialAd(activity, extras, callback);
        // Same translation as initBannerAd, with "Interstitial" as the label in the built error.
        initAd(activity, extras, new InitCallback() {
            @Override
            public void onError(Error error) {
                if (callback != null) {
                    callback.onInterstitialAdInitFailed(AdapterErrorBuilder.buildInitError("Interstitial", mAdapterName, error.toString()));
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onInterstitialAdInitSuccess();
                }
            }
        });
    }

    @Override
    public void initNativeAd(Activity activity, Map<String, Object> extras, final NativeAdCallback callback) {
        super.initNativeAd(activity, extras, callback);
        initAd(activity, extras, new InitCallback() {
            @Override
            public void onError(Error error) {
                if (callback != null) {
                    callback.onNativeAdInitFailed(AdapterErrorBuilder.buildInitError("Native", mAdapterName, error.toString()));
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onNativeAdInitSuccess();
                }
            }
        });
    }

    @Override
    public void initRewardedVideo(Activity activity, Map<String, Object> extras, final RewardedVideoCallback callback) {
        super.initRewardedVideo(activity, extras, callback);
        initAd(activity, extras, new InitCallback() {
            @Override
            public void onError(Error error) {
                if (callback != null) {
                    callback.onRewardedVideoInitFailed(AdapterErrorBuilder.buildInitError("Rewarded Video", mAdapterName, error.toString()));
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onRewardedVideoInitSuccess();
                }
            }
        });
    }

    @Override
    public void initSdk(final InitCallback callback) {
        // Starts the SDK with the app key and the Application. The boolean status is the only
        // result it gets, so a failure carries a fixed code-0 "init failed" error with no detail
        // from the SDK.
        d_2.a(mAppKey, MediationUtil.getApplication(), new d_2.a_2() {
            @Override
            public void onInitialisationFinished(boolean status) {
                if (status) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new Error(0, "init failed", 0));
                    }
                }
            }
        });
    }

    @Override
    public boolean isBannerAdAvailable(String adUnitId) {
        // A null or empty id is reported as unavailable without touching the map.
        // ConcurrentHashMap.containsKey throws on a null key.
        if (!TextUtils.isEmpty(adUnitId)) {
            return bannerAds.containsKey(adUnitId);
        }
        return false;
    }

    @Override
    public boolean isInterstitialAdAvailable(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        // True only between onInterstitialLoaded storing the ad and a failure, a dismissal or
        // destroyInterstitialAd removing it.
        return interstitialAds.containsKey(adUnitId);
    }

    @Override
    public boolean isRewardedVideoAvailable(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        return rewardAds.containsKey(adUnitId);
    }

    @Override
    public void loadBannerAd(Activity activity, final String adUnitId, final Map<String, Object> extras, final BannerAdCallback callback) {
        super.loadBannerAd(activity, adUnitId, extras, callback);
        // check is inherited. A non-empty result means the id failed validation, so the callback
        // gets a load-check error and nothing is posted to the UI thread.
        String error = check(adUnitId);
        if (!TextUtils.isEmpty(error)) {
            if (callback != null) {
                callback.onBannerAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Banner", mAdapterName, error));
            }
            return;
        }
        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any earlier banner for this id is removed and given its c() call before the new
                // view is built, so at most one view per id is kept.
                HyBidAdView oldBannerAd = bannerAds.remove(adUnitId);
                if (oldBannerAd != null) {
                    oldBannerAd.c();
                }
                // The view is rebuilt from extras on every load, so the size can change between
                // loads of the same id.
                final HyBidAdView newBannerAd = getHyBidAdView(extras);
                // The banner is stored before its load finishes, so isBannerAdAvailable reports
                // true during the load. A load failure removes it again.
                bannerAds.put(adUnitId, newBannerAd);
                // The listener methods capture newBannerAd, so they refer to this view even after
                // a later load has replaced the map entry.
                newBannerAd.a(adUnitId, new net.pubnative.lite.sdk.views.a_2() {
                    @Override
                    public void onAdLoaded() {
                        if (callback != null) {
                            // The loaded view itself is handed to the mediation layer for display.
                            callback.onBannerAdLoadSuccess(newBannerAd, false, null);
                        }
                    }

                    @Override
                    public void onAdLoadFailed(Throwable throwable) {
                        // The two-argument remove deletes the entry only while it still holds this
                        // view. Example: load A, then load B for the same id, then A fails; the
                        // map keeps B.
                        bannerAds.remove(adUnitId, newBannerAd);
                        if (callback != null) {
                            callback.onBannerAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Banner", mAdapterName, throwable.getMessage()));
                        }
                    }

                    // Banner impressions are not forwarded to the callback.
                    @Override
                    public void onAdImpression() {

                    }

                    @Override
                    public void onAdClick() {
                        if (callback != null) {
                            callback.onBannerAdAdClicked();
                        }
                    }
                });

            }
        });
    }

    @Override
    public void loadInterstitialAd(Activity activity, final String adUnitId, Map<String, Object> extras, final InterstitialAdCallback callback) {
        super.loadInterstitialAd(activity, adUnitId, extras, callback);
        String error = check(adUnitId);
        if (!TextUtils.isEmpty(error)) {
            if (callback != null) {
                callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Interstitial", mAdapterName, error));
            }
            return;
        }
        // If a loaded, unshown ad for this id is already stored, success is reported with the
        // first argument true and no new request is made.
        if (isInterstitialAdAvailable(adUnitId)) {
            if (callback != null) {
                callback.onInterstitialAdLoadSuccess(true, null);
            }
            return;
        }

        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After the availability check there is normally no entry here, so a new ad and
                // listener are built. The get covers a load that completed between the check and
                // this runnable.
                a_2 interstitial = interstitialAds.get(adUnitId);
                if (interstitial == null) {
                    // The listener is created first because the ad's constructor takes it. It then
                    // receives the ad through setHyBidInterstitialAd, so onInterstitialLoaded has
                    // the reference it must store. Without that call the loaded ad would never
                    // enter interstitialAds.
                    HyBidInterstitialListener hyBidListener = new HyBidInterstitialListener(callback, adUnitId);
                    interstitial = new a_2(MediationUtil.getContext(), adUnitId, hyBidListener);
                    hyBidListener.setHyBidInterstitialAd(interstitial);
                }
                // Nothing is stored in interstitialAds at this point. The listener stores the ad
                // only when onInterstitialLoaded fires.
                interstitial.c();
            }
        });
    }

    @Override
    public void loadNativeAd(Activity activity, final String adUnitId, Map<String, Object> extras, final NativeAdCallback callback) {
        super.loadNativeAd(activity, adUnitId, extras, callback);
        String error = check(adUnitId);
        if (!TextUtils.isEmpty(error)) {
            if (callback != null) {
                callback.onNativeAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Native", mAdapterName, error));
            }
            return;
        }
        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created only on the first native load and shared by every ad unit after that.
                if (nativeAdRequest == null) {
                    nativeAdRequest = new net.pubnative.lite.sdk.i.a_2();
                }
                // Each load passes a new listener, and that listener routes its result by the
                // adUnitId it captured.
                nativeAdRequest.a(adUnitId, new net.pubnative.lite.sdk.i.a_2.a_3() {
                    @Override
                    public void onRequestSuccess(final f nativeAd) {

                        // Replaces any earlier native ad for this id, calling j() on the old one,
                        // so registerNativeAdView and destroyNativeAd always see the newest ad.
                        f oldAd = nativeAds.remove(adUnitId);
                        if (oldAd != null) {
                            oldAd.j();
                        }

                        nativeAds.put(adUnitId, nativeAd);

                        // AdnAdInfo wraps the ad object with the title, description,
                        // call-to-action text and star rating read from it, plus the network id
                        // from getAdNetworkId.
                        AdnAdInfo adnAdInfo = new AdnAdInfo();
                        adnAdInfo.setAdnNativeAd(nativeAd);
                        adnAdInfo.setType(getAdNetworkId());
                        adnAdInfo.setTitle(nativeAd.a());
                        adnAdInfo.setDesc(nativeAd.b());
                        adnAdInfo.setCallToActionText(nativeAd.c());
                        adnAdInfo.setStarRating(nativeAd.h());
                        adnAdInfo.setTemplateRender(false);
                        if (callback != null) {
                            callback.onNativeAdLoadSuccess(adnAdInfo, nativeAd.i(), false, null);
                        }
                    }

                    @Override
                    public void onRequestFail(Throwable throwable) {
                        if (callback != null) {
                            callback.onNativeAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Native", mAdapterName, throwable.getMessage()));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void loadRewardedVideo(Activity activity, final String adUnitId, Map<String, Object> extras, final RewardedVideoCallback callback) {
        super.loadRewardedVideo(activity, adUnitId, extras, callback);
        String error = check(adUnitId);
        if (!TextUtils.isEmpty(error)) {
            if (callback != null) {
                callback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Rewarded Video", mAdapterName, error));
            }
            return;
        }
        // Same short-circuit as loadInterstitialAd. A stored rewarded ad reports success with the
        // first argument true.
        if (isRewardedVideoAvailable(adUnitId)) {
            if (callback != null) {
                callback.onRewardedVideoLoadSuccess(true, null);
            }
            return;
        }
        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                net.pubnative.lite.sdk.rewarded.a_2 rewardedAd = rewardAds.get(adUnitId);
                if (rewardedAd == null) {
                    // Same listener-first order as in loadInterstitialAd. The listener needs the
                    // ad reference so onRewardedLoaded can put it into rewardAds.
                    HyBidRewardedListener hyBidRewardedListener = new HyBidRewardedListener(callback, adUnitId);
                    rewardedAd = new net.pubnative.lite.sdk.rewarded.a_2(MediationUtil.getContext(), adUnitId, hyBidRewardedListener);
                    hyBidRewardedListener.setHyBidRewardedAd(rewardedAd);
                }
                rewardedAd.a();
            }
        });

    }

    @Override
    public void registerNativeAdView(final String adUnitId, final NativeAdView nativeAdView, AdnAdInfo nativeAdViewBinder, final NativeAdCallback callback) {
        super.registerNativeAdView(adUnitId, nativeAdView, nativeAdViewBinder, callback);
        // With no view to bind there is nothing to do, and the callback is not told.
        if (nativeAdView == null) {
            return;
        }
        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The native ad stays in the map after registration, so destroyNativeAd can still
                // release it.
                final f nativeAd = nativeAds.get(adUnitId);
                // If no ad for this id has loaded, or it has been destroyed, registration does
                // nothing.
                if (nativeAd == null) {
                    return;
                }
                NativeIconView iconView = nativeAdView.getAdIconView();
                if (iconView != null) {
                    // The icon uses the bitmap already held by the ad. When that bitmap is null,
                    // Glide loads whatever d() returns, caching only the transformed resource on
                    // disk and skipping the memory cache.
                    ImageView adIconView = new ImageView(MediationUtil.getContext());
                    Bitmap iconBitmap = nativeAd.e();
                    if (iconBitmap != null) {
                        adIconView.setImageBitmap(iconBitmap);
                    } else {
                        Glide.with(MediationUtil.getContext())
                                .load(nativeAd.d())
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .skipMemoryCache(true).into(adIconView);
                    }
                    iconView.addView(adIconView);
                }

                NativeMediaView mediaView = nativeAdView.getMediaView();
                if (mediaView != null) {
                    // The media container is emptied first, so the cover image becomes its only
                    // child.
                    if (mediaView.getChildCount() > 0) {
                        mediaView.removeAllViews();
                    }
                    ImageView adImageView = new ImageView(MediationUtil.getContext());
                    // Same bitmap-first, Glide-fallback choice as the icon, using g() and f().
                    Bitmap coverBitmap = nativeAd.g();
                    if (coverBitmap != null) {
                        adImageView.setImageBitmap(coverBitmap);
                    } else {
                        Glide.with(MediationUtil.getContext())
                                .load(nativeAd.f())
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .skipMemoryCache(true).into(adImageView);
                    }
                    mediaView.addView(adImageView);
                    // The layout params are set only after addView, because an ImageView built
                    // this way has null LayoutParams until a parent gives it default ones.
                    adImageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    adImageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                // Binds the whole nativeAdView, passed as both arguments, and forwards impression
                // and click events to the mediation callback.
                nativeAd.a(nativeAdView, nativeAdView, new f.a_2() {
                    @Override
                    public void onAdImpression(f nativeAd, View view) {
                        if (callback != null) {
                            callback.onNativeAdImpression();
                        }

                    }

                    @Override
                    public void onAdClick(f nativeAd, View view) {
                        if (callback != null) {
                            callback.onNativeAdAdClicked();
                        }
                    }
                });

                // Forward call-to-action clicks to the native ad.
                nativeAdView.getCallToActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nativeAd.d(v);
                    }
                });
            }
        });
    }

    @Override
    public void setUserAge(Context context, int age) {
        super.setUserAge(context, age);
        // The age goes to the SDK as its decimal string; for example, 25 becomes "25".
        d_2.a(String.valueOf(age));
    }

    @Override
    public void showInterstitialAd(Activity activity, final String adUnitId, final InterstitialAdCallback callback) {
        super.showInterstitialAd(activity, adUnitId, callback);
        // The inherited check also takes the activity. A non-empty result fails the show before
        // any UI-thread work.
        String error = check(activity, adUnitId);
        if (!TextUtils.isEmpty(error)) {
            if (callback != null) {
                callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError("Interstitial", mAdapterName, error));
            }
            return;
        }
        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a fully loaded ad is in the map. A show before onInterstitialLoaded, or
                // after dismissal, reports an "Ad Not load" failure.
                a_2 interstitial = interstitialAds.get(adUnitId);
                if (interstitial != null) {
                    // Show success is not reported here. The listener reports it when
                    // onInterstitialImpression arrives.
                    interstitial.d();
                } else {
                    if (callback != null) {
                        callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError("Interstitial", mAdapterName, adUnitId + " Ad Not load"));
                    }
                }
            }
        });
    }

    @Override
    public void showRewardedVideo(Activity activity, final String adUnitId, final RewardedVideoCallback callback) {
        super.showRewardedVideo(activity, adUnitId, callback);
        String error = check(activity, adUnitId);
        if (!TextUtils.isEmpty(error)) {
            if (callback != null) {
                callback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError("Rewarded Video", mAdapterName, error));
            }
            return;
        }
        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                net.pubnative.lite.sdk.rewarded.a_2 rewardedAd = rewardAds.get(adUnitId);
                if (rewardedAd != null) {
                    // Show success comes later, from onRewardedOpened in the listener.
                    rewardedAd.b();
                } else {
                    if (callback != null) {
                        callback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError("Rewarded Video", mAdapterName, "ad not load"));
                    }
                }
            }
        });
    }

    /**
     * Listener for one interstitial load. It gets its ad unit id at construction and its ad only
     * from setHyBidInterstitialAd, and it keeps interstitialAds in step with the SDK's events.
     */
    class HyBidInterstitialListener implements a_2.a_3 {

        private final InterstitialAdCallback callback;
        private a_2 ad;
        private final String adUnitId;

        public HyBidInterstitialListener(InterstitialAdCallback callback, String adUnitId) {
            this.callback = callback;
            this.adUnitId = adUnitId;
        }

        @Override
        public void onInterstitialImpression() {
            if (callback != null) {
                callback.onInterstitialAdShowSuccess();
            }

        }

        @Override
        public void onInterstitialLoaded() {
            // ad is null only when setHyBidInterstitialAd was never called. The callback then
            // still hears of success, but the map stays empty and a later show fails.
            if (ad != null) {
                interstitialAds.put(adUnitId, ad);
            }
            if (callback != null) {
                callback.onInterstitialAdLoadSuccess(false, null);
            }
        }

        @Override
        public void onInterstitialLoadFailed(Throwable throwable) {
            // Removes by id alone, unlike the banner path's conditional remove, so whatever entry
            // the id has is dropped.
            interstitialAds.remove(adUnitId);
            if (callback != null) {
                callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildInitError("Interstitial", mAdapterName, throwable.getMessage()));
            }
        }

        @Override
        public void onInterstitialDismissed() {
            // The close is reported first. destroyInterstitialAd then removes the ad, so the next
            // load builds a new object.
            if (callback != null) {
                callback.onInterstitialAdClosed();
            }
            destroyInterstitialAd(adUnitId);
        }

        @Override
        public void onInterstitialClick() {
            if (callback != null) {
                callback.onInterstitialAdClicked();
            }
        }

        public void setHyBidInterstitialAd(a_2 ad) {
            this.ad = ad;
        }
    }


    /**
     * Rewarded counterpart of HyBidInterstitialListener. It stores its ad in rewardAds on load and
     * destroys it on close.
     */
    class HyBidRewardedListener implements net.pubnative.lite.sdk.rewarded.a_2.a_3 {

        private final RewardedVideoCallback callback;
        private final String adUnitId;
        private net.pubnative.lite.sdk.rewarded.a_2 ad;

        public HyBidRewardedListener(RewardedVideoCallback callback, String adUnitId) {
            this.callback = callback;
            this.adUnitId = adUnitId;
        }

        @Override
        public void onRewardedLoaded() {
            // Same null guard as the interstitial listener. Without setHyBidRewardedAd, success is
            // reported but nothing is stored.
            if (ad != null) {
                rewardAds.put(adUnitId, ad);
            }
            if (callback != null) {
                callback.onRewardedVideoLoadSuccess(false, null);
            }
        }

        @Override
        public void onRewardedLoadFailed(Throwable throwable) {
            // Drops any entry for this id, so isRewardedVideoAvailable becomes false after a
            // failed load.
            rewardAds.remove(adUnitId);
            if (callback != null) {
                callback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildShowError("Rewarded Video", mAdapterName, throwable.getMessage()));
            }
        }

        @Override
        public void onRewardedOpened() {
            if (callback != null) {
                callback.onRewardedVideoAdShowSuccess();
            }
        }

        @Override
        public void onRewardedClosed() {
            // The close is forwarded before destroyRewardedVideo posts the removal to the UI
            // thread.
            if (callback != null) {
                callback.onRewardedVideoAdClosed();
            }
            destroyRewardedVideo(adUnitId);
        }

        @Override
        public void onReward() {
            // The reward event is forwarded on its own, apart from the open and close events.
            if (callback != null) {
                callback.onRewardedVideoAdRewarded();
            }
        }

        @Override
        public void onRewardedClick() {
            if (callback != null) {
                callback.onRewardedVideoAdClicked();
            }
        }

        public void setHyBidRewardedAd(net.pubnative.lite.sdk.rewarded.a_2 ad) {
            this.ad = ad;
        }
    }
}
