/*
 * Adapts the mediation layer's CustomAdsAdapter contract to the InMobi SDK for banner,
 * interstitial, rewarded video, native and splash ads. Each format's init method goes through the
 * inherited initAd and turns its InitCallback result into format-specific success or failure
 * events. Per-placement ad objects live in InMobiSingleTon, and banner bid and load requests go to
 * InMobiBannerManager. Interstitial and rewarded events reach the mediation layer through a single
 * callback slot on InMobiSingleTon, which bid and show calls refill with an InnerIsCallback or
 * InnerRvCallback wrapper. Splash ads are native ads: loadSplashAd calls loadNativeAd and copies
 * the returned assets into the mSplashViewGroup layout, which stays cached across loads.
 */
package com.minovik.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.minovik.sdk.InitCallback;
import com.minovik.sdk.ad.nativead.NativeAdView;
import com.minovik.sdk.ad.nativead.NativeIconView;
import com.minovik.sdk.ad.nativead.NativeMediaView;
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
import com.minovik.sdk.mobileads.inmobi.R;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.HandlerUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiAdapter extends CustomAdsAdapter {

    private final static String TAG = "InMobiAdapter";

    @Override
    public String getMediationVersion() {
        // Reports the InMobi SDK's own version, while getAdapterVersion below returns a fixed
        // string.
        return InMobiSdk.getVersion();
    }

    @Override
    public void setGDPRConsent(Context context, boolean set) {
        super.setGDPRConsent(context, set);
        // The JSON object carries a single key, gdpr_consent_available, holding the boolean as
        // given. A JSONException from put is caught and printed, so a consent failure never
        // reaches the caller; the base call has already run by then.
        try {

            JSONObject consentObject = new JSONObject();

            consentObject.put("gdpr_consent_available", set);

            InMobiSdk.updateGDPRConsent(consentObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserGender(Context context, String gender) {
        super.setUserGender(context, gender);
        // Only "female" and "male" are recognised, ignoring case, so "Male" maps to MALE. Any
        // other string, such as "unknown", leaves InMobi's gender setting unchanged.
        if (gender.equalsIgnoreCase("female")) {
            InMobiSdk.setGender(InMobiSdk.Gender.FEMALE);
        } else if (gender.equalsIgnoreCase("male")) {
            InMobiSdk.setGender(InMobiSdk.Gender.MALE);
        }
    }

    @Override
    public void setUserAge(Context context, int age) {
        super.setUserAge(context, age);
        // The age is forwarded to InMobi without any range check; zero or negative values pass
        // straight through.
        InMobiSdk.setAge(age);
    }

    @Override
    public void initBannerAd(Activity activity, Map<String, Object> serverExtras, BannerAdCallback callback) {
        super.initBannerAd(activity, serverExtras, callback);
        // The InitCallback result becomes banner init events, and the error's toString text is
        // embedded in the built init error. A null callback simply drops the result.
        initAd(activity, serverExtras, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onBannerAdInitSuccess();
                }
            }

            @Override
            public void onError(com.minovik.sdk.utils.Error error) {
                if (callback != null) {
                    callback.onBannerAdInitFailed(AdapterErrorBuilder.buildInitError("Banner", mAdapterName, error.toString()));
                }
            }
        });
    }

    @Override
    public void initSdk(final InitCallback callback) {
        // Only the part of mAppKey before the first '#' is used as the InMobi account id. For
        // example, "abc#xyz" gives "abc", and a key with no '#' is used whole.
        final String finalAppKey = mAppKey.split("#")[0];
        // Initialisation uses the mediation-wide context from MediationUtil rather than an
        // Activity. The listener maps InMobi's result onto the caller's InitCallback.
        InMobiSdk.init(MediationUtil.getContext(), finalAppKey, null, new SdkInitializationListener() {
            @Override
            public void onInitializationComplete(Error error) {
                // A null error means success. Otherwise the error's message is wrapped in the
                // SDK's own Error type with both numeric fields set to 0.
                if (error == null) {
                    AdLog.LogD(TAG, "InMobi SDK initialized successfully");
                    if (callback != null) callback.onSuccess();
                } else {
                    AdLog.LogD(TAG, "InMobi SDK initialized failed: " + error);
                    if (callback != null) callback.onError(new com.minovik.sdk.utils.Error(0, error.getMessage(), 0));
                }
            }
        });
    }

    @Override
    public void bidBannerAd(Activity activity, String placement, Map<String, Object> serverExtras, BannerAdCallback callback) {
        // A non-empty string from the inherited check means the placement was rejected. The bid
        // fails at once with a load error and nothing reaches InMobiBannerManager; the callback is
        // used here without a null check.
        String errorMsg = check(placement);
        if (!TextUtils.isEmpty(errorMsg)) {
            callback.onBannerAdBidFailed(AdapterErrorBuilder.buildLoadError("Banner", mAdapterName, errorMsg));
            return;
        }

        // Bid and load for banners go through InMobiBannerManager, which receives the mediation
        // callback directly. Availability, auto-update and destroy are answered by InMobiSingleTon
        // instead.
        InMobiBannerManager.getInstance().bidAd(placement,serverExtras,callback);
    }

    @Override
    public void loadBannerAd(Activity activity, String placement, Map<String, Object> serverExtras, BannerAdCallback callback) {
        // The base load runs before the placement check, so it is still invoked for a rejected
        // placement.
        super.loadBannerAd(activity, placement, serverExtras, callback);
        String errorMsg = check(placement);
        if (!TextUtils.isEmpty(errorMsg)) {
            callback.onBannerAdLoadFailed(AdapterErrorBuilder.buildLoadError("Banner", mAdapterName, errorMsg));
            return;
        }

        InMobiBannerManager.getInstance().loadAd(placement, serverExtras, callback);
    }

    @Override
    public boolean isBannerAdAvailable(String placement) {
        // Banner availability comes from InMobiSingleTon, keyed by placement string.
        return InMobiSingleTon.getInstance().isBannerAdAvailable(placement);
    }

    @Override
    public void setAutoUpdate(Activity activity, String placement, boolean autoUpdate) {
        super.setAutoUpdate(activity, placement, autoUpdate);
        // The auto-update flag is stored per placement in InMobiSingleTon after the base class has
        // seen it.
        InMobiSingleTon.getInstance().setAutoUpdate(placement, autoUpdate);
    }

    @Override
    public void destroyBannerAd(String placement) {
        super.destroyBannerAd(placement);
        // Destroy hands the placement to InMobiSingleTon after the base call.
        InMobiSingleTon.getInstance().destroyBanner(placement);
    }

    @Override
    public void initInterstitialAd(Activity activity, Map<String, Object> serverExtras, InterstitialAdCallback callback) {
        super.initInterstitialAd(activity, serverExtras, callback);
        // Same init translation as banners, but producing interstitial init events with an
        // "Interstitial" label in the error.
        initAd(activity, serverExtras, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onInterstitialAdInitSuccess();
                }
            }

            @Override
            public void onError(com.minovik.sdk.utils.Error error) {
                if (callback != null) {
                    callback.onInterstitialAdInitFailed(AdapterErrorBuilder.buildInitError("Interstitial", mAdapterName, error.toString()));
                }
            }
        });
    }

    @Override
    public void bidInterstitialAd(Activity activity, String placement, Map<String, Object> serverExtras, InterstitialAdCallback callback) {
        String errorMsg = check(placement);
        if (!TextUtils.isEmpty(errorMsg)) {
            if (callback != null) {
                // Bid failures use the load-check error builder, the same one used for load-time
                // rejections below.
                callback.onInterstitialBidFailed(AdapterErrorBuilder.buildLoadCheckError("Interstitial", mAdapterName, errorMsg));
            }
            return;
        }

        // With a null callback no bid request is started at all, because there would be nowhere to
        // send the price.
        if (callback != null) {
            // This wrapper becomes InMobiSingleTon's only interstitial callback. A later bid or
            // show replaces it, so display, click and dismiss events go to whichever callback was
            // installed last.
            InMobiSingleTon.getInstance().setInterstitialAdCallback(new InnerIsCallback(callback));

            // Every override calls the IsListener implementation first and then forwards the
            // event. Fetch events report the bid as text, while load events report it as a price
            // with isMix false and no origin network name.
            InMobiSingleTon.getInstance().bidInterstitial(placement, new InMobiSingleTon.IsListener(placement) {

                @Override
                public void onAdFetchSuccessful(InMobiInterstitial interstitial, AdMetaInfo metaInfo) {
                    super.onAdFetchSuccessful(interstitial, metaInfo);
                    // The bid value is turned into the string the mediation layer expects through
                    // String.valueOf.
                    callback.onInterstitialBidSuccess(String.valueOf(metaInfo.getBid()));
                }

                @Override
                public void onAdFetchFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus status) {
                    super.onAdFetchFailed(interstitial, status);
                    // Unlike the rewarded path, status is read here without a null guard.
                    callback.onInterstitialBidFailed(AdapterErrorBuilder.buildLoadCheckError("Interstitial", mAdapterName, status.getMessage()));
                }

                @Override
                public void onAdLoadSucceeded(InMobiInterstitial interstitial, AdMetaInfo metaInfo) {
                    super.onAdLoadSucceeded(interstitial, metaInfo);
                    callback.onInterstitialAdLoadSuccess(metaInfo.getBid(), false, null);
                }

                @Override
                public void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus status) {
                    super.onAdLoadFailed(interstitial, status);
                    callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Interstitial", mAdapterName, status.getMessage()));
                }
            });
        }
    }

    @Override
    public void loadInterstitialAd(Activity activity, String placement, Map<String, Object> serverExtras, InterstitialAdCallback callback) {
        super.loadInterstitialAd(activity, placement, serverExtras, callback);
        String errorMsg = check(placement);
        if (!TextUtils.isEmpty(errorMsg)) {
            if (callback != null) {
                callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Interstitial", mAdapterName, errorMsg));
            }
            return;
        }

        // An interstitial already held for this placement is reported as loaded at once, with no
        // price, and no new request is made. Otherwise loadInterstitial is called without a
        // listener, so this method itself reports nothing for a fresh load.
        if (isInterstitialAdAvailable(placement)) {
            if (callback != null) {
                callback.onInterstitialAdLoadSuccess(true, null);
            }
        } else {
            InMobiSingleTon.getInstance().loadInterstitial(placement);
        }
    }

    @Override
    public boolean isInterstitialAdAvailable(String placement) {
        return InMobiSingleTon.getInstance().isInterstitialAvailable(placement);
    }

    @Override
    public void showInterstitialAd(Activity activity, String placement, InterstitialAdCallback callback) {
        super.showInterstitialAd(activity, placement, callback);
        // Show only proceeds when the singleton reports the placement ready. The wrapper is
        // installed before showInterstitial, so display events from this show reach this call's
        // callback.
        if (isInterstitialAdAvailable(placement)) {
            InMobiSingleTon.getInstance().setInterstitialAdCallback(new InnerIsCallback(callback));
            InMobiSingleTon.getInstance().showInterstitial(placement);
        } else {
            if (callback != null) {
                callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError("Interstitial", mAdapterName, "InMobi interstitial is not ready"));
            }
        }
    }

    @Override
    public void destroyInterstitialAd(String placement) {
        super.destroyInterstitialAd(placement);
        // Removing the placement from InMobiSingleTon makes isInterstitialAdAvailable false for it
        // afterwards, provided that removal clears the stored ad.
        InMobiSingleTon.getInstance().removeInterstitial(placement);
    }

    @Override
    public void initRewardedVideo(Activity activity, Map<String, Object> localExtra, RewardedVideoCallback callback) {
        super.initRewardedVideo(activity, localExtra, callback);
        // Rewarded init reuses the same initAd path, mapping results to rewarded-video init
        // events.
        initAd(activity, localExtra, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onRewardedVideoInitSuccess();
                }
            }

            @Override
            public void onError(com.minovik.sdk.utils.Error error) {
                if (callback != null) {
                    callback.onRewardedVideoInitFailed(AdapterErrorBuilder.buildInitError("Rewarded Video", mAdapterName, error.toString()));
                }
            }
        });
    }

    @Override
    public void bidRewardedVideo(Activity activity, String placement, Map<String, Object> serverExtras, RewardedVideoCallback callback) {
        String errorMsg = check(placement);
        if (!TextUtils.isEmpty(errorMsg)) {
            if (callback != null) {
                callback.onRewardedVideoAdBidFailed(AdapterErrorBuilder.buildLoadCheckError("Rewarded Video", mAdapterName, errorMsg));
            }
            return;
        }

        if (callback != null) {
            // As with interstitials, one video callback slot on InMobiSingleTon is overwritten,
            // and the bid is skipped when the callback is null.
            InMobiSingleTon.getInstance().setVideoAdCallback(new InnerRvCallback(callback));

            InMobiSingleTon.getInstance().bidRewardedVideo(placement, new InMobiSingleTon.RvListener(placement) {

                @Override
                public void onAdFetchSuccessful(InMobiInterstitial interstitial, AdMetaInfo metaInfo) {
                    super.onAdFetchSuccessful(interstitial, metaInfo);
                    callback.onRewardedVideoAdBidSuccess(String.valueOf(metaInfo.getBid()));
                }

                @Override
                public void onAdFetchFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus status) {
                    super.onAdFetchFailed(interstitial, status);
                    // A null status yields an empty error message instead of failing on
                    // getMessage.
                    callback.onRewardedVideoAdBidFailed(AdapterErrorBuilder.buildLoadCheckError("Rewarded Video", mAdapterName,status!=null?status.getMessage():""));
                }

                @Override
                public void onAdLoadSucceeded(InMobiInterstitial interstitial, AdMetaInfo metaInfo) {
                    super.onAdLoadSucceeded(interstitial, metaInfo);
                    // The load-success path passes the bid as a price, marks the result as not
                    // mixed, and gives no origin network name.
                    callback.onRewardedVideoLoadSuccess(metaInfo.getBid(), false, null);
                }

                @Override
                public void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus status) {
                    super.onAdLoadFailed(interstitial, status);
                    callback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Rewarded Video", mAdapterName,status!=null?status.getMessage():""));
                }
            });
        }
    }

    @Override
    public void loadRewardedVideo(Activity activity, String placement, Map<String, Object> localExtra, RewardedVideoCallback callback) {
        super.loadRewardedVideo(activity, placement, localExtra, callback);
        String errorMsg = check(placement);
        if (!TextUtils.isEmpty(errorMsg)) {
            if (callback != null) {
                callback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Rewarded Video", mAdapterName, errorMsg));
            }
            return;
        }

        // A ready rewarded video is reported as loaded straight away, with no price. Otherwise
        // loadRewardedVideo runs with no listener from this method.
        if (isRewardedVideoAvailable(placement)) {
            if (callback != null) {
                callback.onRewardedVideoLoadSuccess(true, null);
            }
        } else {
            InMobiSingleTon.getInstance().loadRewardedVideo(placement);
        }
    }

    @Override
    public boolean isRewardedVideoAvailable(String placement) {
        return InMobiSingleTon.getInstance().isRewardedVideoAvailable(placement);
    }

    @Override
    public void showRewardedVideo(Activity activity, String placement, RewardedVideoCallback callback) {
        super.showRewardedVideo(activity, placement, callback);
        // Unlike showInterstitialAd, the rewarded show checks the placement first and fails with
        // that check's message.
        String errorMsg = check(placement);
        if (!TextUtils.isEmpty(errorMsg)) {
            if (callback != null) {
                callback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError("Rewarded Video", mAdapterName, errorMsg));
            }
            return;
        }
        if (isRewardedVideoAvailable(placement)) {
            // The wrapper is installed before showRewardedVideo so that display, reward and close
            // events from this show reach the given callback.
            InMobiSingleTon.getInstance().setVideoAdCallback(new InnerRvCallback(callback));
            InMobiSingleTon.getInstance().showRewardedVideo(placement);
        } else {
            if (callback != null) {
                callback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError("Rewarded Video", mAdapterName, "Not Ready"));
            }
        }
    }

    @Override
    public void destroyRewardedVideo(String placement) {
        super.destroyRewardedVideo(placement);
        // Removes the rewarded entry for this placement from InMobiSingleTon after the base
        // cleanup.
        InMobiSingleTon.getInstance().removeRewardedVideo(placement);
    }

    // Native layout reused to render splash ads
    private ViewGroup mSplashViewGroup;
    /**
     * Splash init follows the same initAd route; the splash layout itself is only built when
     * loading.
     */
    @Override
    public void initSplashAd(Activity activity, Map<String, Object> localExtra, SplashAdCallback callback) {
        super.initSplashAd(activity, localExtra, callback);
        initAd(activity, localExtra, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSplashAdInitSuccess();
                }
            }

            @Override
            public void onError(com.minovik.sdk.utils.Error error) {
                if (callback != null) {
                    callback.onSplashAdInitFailed(AdapterErrorBuilder.buildInitError("Splash", mAdapterName, error.toString()));
                }
            }
        });
    }

    @Override
    public void loadSplashAd(Activity activity, String placement, Map<String, Object> localExtra, SplashAdCallback callback) {
        super.loadSplashAd(activity, placement, localExtra, callback);
        // All view work runs on the UI thread, because mSplashViewGroup is inflated and edited
        // here.
        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first load inflates a layout chosen by the "maxNativeLayout" extra. That
                // value must be an Integer because it is cast, and 0 or a missing key falls back
                // to native_splash_ad_layout. Later loads reuse the cached group and only clear
                // its title, description and button text, so any layout must contain ad_title,
                // ad_desc and ad_btn.
                if (mSplashViewGroup == null) {
                    int layout = 0;
                    if (localExtra != null && localExtra.containsKey("maxNativeLayout")) {
                        layout = (int) localExtra.get("maxNativeLayout");
                    }

                    if (layout == 0) {
                        layout = R.layout.native_splash_ad_layout;
                    }

                    LayoutInflater inflater = LayoutInflater.from(MediationUtil.getContext());
                    // Inflating with a null root leaves the group detached. The same instance is
                    // handed to onSplashAdLoadSuccess on every load.
                    mSplashViewGroup = (ViewGroup) inflater.inflate(layout, null);
                } else {
                    ((TextView) mSplashViewGroup.findViewById(R.id.ad_title)).setText("");
                    ((TextView) mSplashViewGroup.findViewById(R.id.ad_desc)).setText("");
                    ((Button) mSplashViewGroup.findViewById(R.id.ad_btn)).setText("");
                }

                // This bridge ignores native init and bid events. Only load success, load failure,
                // impression and click are turned into splash events.
                NativeAdCallback nativeAdCallback = new NativeAdCallback() {
                    @Override
                    public void onNativeAdInitSuccess() {

                    }

                    @Override
                    public void onNativeAdInitFailed(AdapterError error) {

                    }

                    @Override
                    public void onNativeAdBidSuccess(String bidInfo) {

                    }

                    @Override
                    public void onNativeAdBidFailed(AdapterError error) {

                    }

                    @Override
                    public void onNativeAdLoadSuccess(NativeAdInfo adInfo, boolean isMix, String originNetworkAdapterName) {
                        // The overload without a price only logs, while the priced overload below
                        // does the work.
                        AdLog.LogD(TAG, "Splash onNativeAdLoadSuccess: " + originNetworkAdapterName);
                    }

                    @Override
                    public void onNativeAdLoadSuccess(NativeAdInfo adInfo, double price, boolean isMix, String originNetworkAdapterName) {
                        AdLog.LogD(TAG, "Splash onNativeAdLoadSuccess: " + originNetworkAdapterName + ", price: " + price);
                        // Success is posted back to the UI thread because the views of
                        // mSplashViewGroup are filled in here.
                        HandlerUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mSplashViewGroup != null && adInfo != null) {
                                    // The native object was stored in NativeAdInfo by
                                    // loadNativeAd's success path, so the cast expects an
                                    // InMobiNative. If it is null, no splash success or failure is
                                    // reported.
                                    InMobiNative nativeAd = (InMobiNative) adInfo.getAdnNativeAd();
                                    if (nativeAd != null) {
                                        //Ad title
                                        TextView adTitle = mSplashViewGroup.findViewById(R.id.ad_title);
                                        adTitle.setText(nativeAd.getAdTitle());

                                        //Ad description
                                        TextView adDesc = mSplashViewGroup.findViewById(R.id.ad_desc);
                                        adDesc.setText(nativeAd.getAdDescription());

                                        //Call To Action
                                        Button adBtn = mSplashViewGroup.findViewById(R.id.ad_btn);
                                        // The call-to-action button is optional. When it is
                                        // present, a tap reports the click to InMobi and opens the
                                        // landing page.
                                        if (adBtn != null) {
                                            adBtn.setText(nativeAd.getAdCtaText());
                                            adBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    nativeAd.reportAdClickAndOpenLandingPage();
                                                }
                                            });
                                        }

                                        //icon
                                        ImageView iconImage = new ImageView(mSplashViewGroup.getContext());
                                        // Glide loads the icon URL into a fresh ImageView, caching
                                        // the decoded resource on disk and skipping the memory
                                        // cache. The icon container is cleared first, so repeated
                                        // loads do not stack icons.
                                        Glide.with(MediationUtil.getContext()).load(nativeAd.getAdIconUrl()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(true).into(iconImage);
                                        ViewGroup icon = mSplashViewGroup.findViewById(R.id.ad_icon_media);
                                        if (icon != null) {
                                            icon.removeAllViews();
                                            icon.addView(iconImage);
                                        }

                                        //media view
                                        ViewGroup mediaView = mSplashViewGroup.findViewById(R.id.ad_media);
                                        if (mediaView != null) {
                                            mediaView.removeAllViews();
                                        }
                                        // The primary view is requested at the current width of
                                        // mSplashViewGroup, with the media container and the
                                        // splash group passed as its parent and root.
                                        View nativePrimary = nativeAd.getPrimaryViewOfWidth(MediationUtil.getContext(), mediaView, mSplashViewGroup, mSplashViewGroup.getWidth());
                                        if (nativePrimary != null) {
                                            // The primary view may still belong to an earlier
                                            // parent. It is detached first, since Android refuses
                                            // to add a view that already has a parent.
                                            if (nativePrimary.getParent() != null) {
                                                ViewParent parent = nativePrimary.getParent();
                                                if (parent instanceof ViewGroup) {
                                                    ViewGroup parentview = (ViewGroup) parent;
                                                    parentview.removeView(nativePrimary);
                                                }
                                            }

                                            // The primary view fills the media container's width,
                                            // wraps its height and is centred.
                                            FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            para.gravity = Gravity.CENTER;
                                            mediaView.addView(nativePrimary, para);
                                        }


                                        if (callback != null) {
                                            // Success is reported only after every asset is in
                                            // place, passing the native price and origin network
                                            // name through to the splash callback.
                                            callback.onSplashAdLoadSuccess(mSplashViewGroup, price, false, originNetworkAdapterName);
                                        }
                                    }
                                }
                            }
                        });

                    }

                    @Override
                    public void onNativeAdLoadFailed(AdapterError error) {
                        String msg = "";
                        // A null error gives an empty message in both the log line and the splash
                        // load error.
                        if (error != null) msg = error.getMessage();
                        AdLog.LogD(TAG, "Splash onNativeAdLoadFailed: " + msg);
                        if (callback != null) {
                            callback.onSplashAdLoadFailed(AdapterErrorBuilder.buildLoadError("Splash", mAdapterName, msg));
                        }
                    }

                    @Override
                    public void onNativeAdImpression() {
                        AdLog.LogD(TAG, "Splash onNativeAdImpression.");
                        if (callback != null) {
                            // A native impression is reported as a splash show success, because
                            // showSplashAd itself does nothing beyond the base call.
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
                };

                // Loading is delegated to loadNativeAd, which posts its own UI-thread task before
                // calling InMobiSingleTon.
                loadNativeAd(activity, placement, localExtra, nativeAdCallback);
            }
        });
    }

    @Override
    public void showSplashAd(Activity activity, String placement, ViewGroup container, SplashAdCallback callback) {
        // Nothing beyond the base call happens here. The container is not used, since the filled
        // layout was already handed over at load time.
        super.showSplashAd(activity, placement, container, callback);

    }

    @Override
    public boolean isSplashAdAvailable(String placement) {
        // Splash availability is left entirely to the base class.
        return super.isSplashAdAvailable(placement);
    }

    @Override
    public void destroySplashAd(String placement) {
        super.destroySplashAd(placement);
        // A splash is backed by a native ad, so destroying it releases the native entry for the
        // placement.
        InMobiSingleTon.getInstance().destroyNative(placement);
    }

    @Override
    public void initNativeAd(Activity activity, Map<String, Object> localExtra, NativeAdCallback callback) {
        super.initNativeAd(activity, localExtra, callback);
        // Native init maps initAd results onto native init events, with a "Native" label in the
        // error.
        initAd(activity, localExtra, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onNativeAdInitSuccess();
                }
            }

            @Override
            public void onError(com.minovik.sdk.utils.Error error) {
                if (callback != null) {
                    callback.onNativeAdInitFailed(AdapterErrorBuilder.buildInitError("Native", mAdapterName, error.toString()));
                }
            }
        });
    }

    @Override
    public void loadNativeAd(Activity activity, String placement, Map<String, Object> localExtra, NativeAdCallback callback) {
        super.loadNativeAd(activity, placement, localExtra, callback);
        // The placement check and the InMobi request both run inside a task posted to the UI
        // thread, so failures are also reported from that thread.
        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String errorMsg = check(placement);
                if (!TextUtils.isEmpty(errorMsg)) {
                    if (callback != null) {
                        callback.onNativeAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Native", mAdapterName, errorMsg));
                    }
                    return;
                }

                // No request is made when the callback is null.
                if (callback != null) {
                    InMobiSingleTon.getInstance().loadNative(placement, new InMobiSingleTon.NaListener(placement) {
                        @Override
                        public void onAdImpressed(final InMobiNative ad) {
                            super.onAdImpressed(ad);
                            callback.onNativeAdImpression();
                        }

                        @Override
                        public void onAdLoadSucceeded(final InMobiNative ad, AdMetaInfo metaInfo) {
                            super.onAdLoadSucceeded(ad, metaInfo);
                            // Wraps the InMobiNative together with its title, description and
                            // call-to-action text. That raw object is what loadSplashAd and
                            // registerNativeAdView later read.
                            final NativeAdInfo adnAdInfo = new NativeAdInfo();
                            adnAdInfo.setAdnNativeAd(ad);
                            // The ad type is the adapter's network id (8), which tags this
                            // NativeAdInfo as coming from InMobi.
                            adnAdInfo.setType(getAdNetworkId());
                            adnAdInfo.setTitle(ad.getAdTitle());
                            adnAdInfo.setDesc(ad.getAdDescription());
                            adnAdInfo.setCallToActionText(ad.getAdCtaText());

                            // The bid goes through as the price, with isMix false and no origin
                            // network name.
                            callback.onNativeAdLoadSuccess(adnAdInfo, metaInfo.getBid(), false, null);
                        }

                        @Override
                        public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus status) {
                            super.onAdLoadFailed(inMobiNative, status);
                            // A null status gives an empty error message.
                            callback.onNativeAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Native", mAdapterName, status!=null?status.getMessage():""));
                        }
                    });
                }
            }
        });
    }

    @Override
    public void registerNativeAdView(String placement, NativeAdView nativeAdView, NativeAdInfo adnAdInfo, Map<String, Object> localExtra, NativeAdCallback callback) {
        super.registerNativeAdView(placement, nativeAdView, adnAdInfo, localExtra, callback);
        // Registration silently does nothing without a NativeAdView or without an InMobiNative
        // stored for this placement. The native is looked up by placement, not taken from
        // adnAdInfo.
        if (nativeAdView == null) {
            return;
        }
        final InMobiNative inMobiNative = InMobiSingleTon.getInstance().getNativeAd(placement);
        if (inMobiNative == null) {
            return;
        }

        //icon
        NativeIconView iconView = nativeAdView.getAdIconView();
        if (iconView != null) {
            // The icon goes into a new ImageView added to the icon container, and Glide fills it
            // with the same cache settings as the splash path.
            ImageView iconImage = new ImageView(MediationUtil.getContext());
            iconView.addView(iconImage);
            Glide.with(MediationUtil.getContext()).load(inMobiNative.getAdIconUrl()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(true).into(iconImage);
        }

        //call to action
        View callToAction = nativeAdView.getCallToActionView();
        if (callToAction != null) {
            // Clicks on the call-to-action view are reported to InMobi, which also opens the
            // landing page.
            callToAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inMobiNative.reportAdClickAndOpenLandingPage();
                }
            });
        }

        //media view
        NativeMediaView mediaView = nativeAdView.getMediaView();
        if (mediaView != null) {
            if (inMobiNative != null) {
                // Existing children are cleared so only one primary view sits in the media view.
                // The primary view is sized to the width of nativeAdView.
                if (mediaView.getChildCount() > 0) {
                    mediaView.removeAllViews();
                }
                View nativePrimary = inMobiNative.getPrimaryViewOfWidth(MediationUtil.getContext(), mediaView, nativeAdView, nativeAdView.getWidth());
                if (nativePrimary != null) {
                    // The view is detached from any previous parent before insertion, for the same
                    // single-parent reason as in the splash path.
                    if (nativePrimary.getParent() != null) {
                        ViewParent parent = nativePrimary.getParent();
                        if (parent instanceof ViewGroup) {
                            ViewGroup parentview = (ViewGroup) parent;
                            parentview.removeView(nativePrimary);
                        }
                    }
                    mediaView.addView(nativePrimary);
                }
            }
        }

        //adlogo view
        View adlogo = getAdView(localExtra);
        // The view built by the inherited getAdView from localExtra is appended to nativeAdView
        // after the media view.
        nativeAdView.addView(adlogo);
    }

    @Override
    public void destroyNativeAd(String placement, final NativeAdInfo adnAdInfo) {
        super.destroyNativeAd(placement, adnAdInfo);
        // Native destroy releases the placement in InMobiSingleTon, the same call that
        // destroySplashAd uses.
        InMobiSingleTon.getInstance().destroyNative(placement);
    }

    @Override
    public int getAdNetworkId() {
        // This constant identifies InMobi to the mediation layer and is also written into
        // NativeAdInfo as the ad type.
        return 8;
    }

    @Override
    public String getAdapterVersion() {
        // A fixed adapter version string.
        return "0";
    }


    /**
     * Turns InMobiSingleTon's rewarded-video events into RewardedVideoCallback calls. The
     * placement argument is ignored, a display failure always carries the fixed message "Show
     * Error", and a null callback drops every event.
     */
    private class InnerRvCallback implements InMobiVideoCallback {
        private RewardedVideoCallback mCallback;

        private InnerRvCallback(RewardedVideoCallback callback) {
            this.mCallback = callback;
        }

        @Override
        public void onAdDisplayed(String placement) {
            if (mCallback != null) {
                mCallback.onRewardedVideoAdShowSuccess();
            }
        }

        @Override
        public void onAdDisplayFailed(String placement) {
            if (mCallback != null) {
                mCallback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError("Rewarded Video", mAdapterName, "Show Error"));
            }
        }

        @Override
        public void onAdClicked(String placement) {
            if (mCallback != null) {
                mCallback.onRewardedVideoAdClicked();
            }
        }

        @Override
        public void onAdDismissed(String placement) {
            if (mCallback != null) {
                mCallback.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onAdRewarded(String placement) {
            if (mCallback != null) {
                mCallback.onRewardedVideoAdRewarded();
            }
        }
    }

    /**
     * Turns InMobiSingleTon's interstitial events into InterstitialAdCallback calls in the same
     * way as InnerRvCallback, but with no reward event. It likewise ignores the placement and
     * tolerates a null callback.
     */
    private class InnerIsCallback implements InMobiInterstitialCallback {
        private InterstitialAdCallback mCallback;

        private InnerIsCallback(InterstitialAdCallback callback) {
            this.mCallback = callback;
        }

        @Override
        public void onAdDisplayed(String placement) {
            if (mCallback != null) {
                mCallback.onInterstitialAdShowSuccess();
            }
        }

        @Override
        public void onAdDisplayFailed(String placement) {
            if (mCallback != null) {
                mCallback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError("Interstitial", mAdapterName, "Show Error"));
            }
        }

        @Override
        public void onAdClicked(String placement) {
            if (mCallback != null) {
                mCallback.onInterstitialAdClicked();
            }
        }

        @Override
        public void onAdDismissed(String placement) {
            if (mCallback != null) {
                mCallback.onInterstitialAdClosed();
            }
        }
    }
}
