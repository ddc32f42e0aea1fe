/*
 * Keeps one lazily built NativeAdPresenter for the ad slot mCurrentAds, loads it, and renders it
 * into a layout supplied by the caller. load must run before show can render anything, because
 * canShow is false while the presenter is null or not yet loaded. canShow is also always false
 * while isVipAdsEnabled is set. show binds the layout's view ids and reports an ad chance. When
 * the ad arrives, show adjusts the layout and notifies the single registered AdsListener.
 */
package com.rendalia.selfie.mv.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.ads.manager.AdCallback;
import com.melnetor.ads.manager.AdManager;
import com.melnetor.ads.manager.NativeAdPresenter;
import com.melnetor.stat.AdErrorReporter;
import com.melnetor.util.AppConfig;
import com.melnetor.selfie.SelfieConfig;
import com.rendalia.selfie.mv.R;
import com.cydelor.ad.AdError;
import com.cydelor.ad.nativead.ViewBinder;

public enum MvSaveAds {
    INSTANCE;

    /**
     * Created with the application context on the first load and reused afterwards; stays null
     * until load runs, which keeps canShow false.
     */
    private NativeAdPresenter mNativePresenter;
    /**
     * Only one listener is held; each set replaces the previous one, and null turns notification
     * off.
     */
    private AdsListener mOnMainPageAdsListener;
    private final String TAG = "MvSaveAds";
    private final int mCurrentAds = 779;

    MvSaveAds() {
    }

    /**
     * The VIP check comes first, so no presenter state matters while it is on; otherwise the
     * result is true only when a presenter exists and reports loaded.
     */
    public boolean canShow() {
        if (SelfieConfig.getInstance().isVipAdsEnabled()) {
            return false;
        }
        return mNativePresenter == null ? false : mNativePresenter.isLoaded();
    }

    /**
     * isPause is ignored; the result always equals canShow().
     */
    public boolean canShow(boolean isPause) {
        return canShow();
    }

    public void load(Context context) {
        // Logs true when AdManager reports nothing cached for the slot.
        Log.e(TAG, "onCreate load:" + !AdManager.isCached(mCurrentAds));
        // The first call builds the presenter; later calls reset the slot in AdManager before
        // loading again, which is also the path reload takes.
        if (mNativePresenter == null) {
            mNativePresenter = new NativeAdPresenter(context.getApplicationContext(), mCurrentAds);
        } else {
            AdManager.reset(mCurrentAds);
        }
        mNativePresenter.load("start_app_channel", new AdCallback() {
            @Override
            public void onLoadSuccess() {
                Log.e(TAG, "loadSuccessed");
            }

            @Override
            public void onLoadFailed(AdError adError) {
                Log.e(TAG, "loadFailed");
                // Failures are reported under "ad_save" using AppConfig's application context, not
                // the context passed to load.
                AdErrorReporter.reportLoadFailed(AppConfig.getInstance().applicationContext, "ad_save", adError);
            }
        });
    }

    public void reload(Context context) {
        load(context);
    }

    public void setOnMainPageAdsListener(AdsListener onMainPageAdsListener) {
        mOnMainPageAdsListener = onMainPageAdsListener;
    }

    public void show(final Activity context, final ViewGroup parent) {
        Log.e(TAG, "onStart render banner ads");
        // The ad root is looked up inside parent, so all the ids bound below must exist within
        // that view.
        final View adView = parent.findViewById(R.id.main_native_ad_imageview);
        ViewBinder viewBinder = new ViewBinder.Builder(adView)
                .setActivity(context)
                .setUnifiedNativeAdView(R.id.main_native_ad_imageview)
                .titleId(R.id.native_title).textId(R.id.native_description)
                .iconImageId(R.id.native_icon).mainLayoutId(R.id.native_coverImage)
                .callToActionId(R.id.native_titleForAdButton)
                .privacyInfoLayoutId(R.id.fb_adchoicesrootview)
                .build();

        // The chance is reported whenever the slot is show-enabled, even if canShow then returns
        // false and nothing is rendered.
        if (AdManager.isShowEnabled(mCurrentAds))
            AdErrorReporter.reportAdChance(context.getApplicationContext(), "ad_save");

        if (canShow()) {
            mNativePresenter.show(viewBinder, new AdManager.AdViewListener() {
                @Override
                public void onAdLoaded() {
                    Log.e(TAG, "Native ad loaded!");
                    // canShow is evaluated again when the callback fires, so the current VIP flag
                    // and load state decide whether anything changes.
                    if (!canShow()) {
                        return;
                    }
                    // When AdManager asks for it for this slot, the children of the ad-choices
                    // container are removed.
                    if (AdManager.shouldClearAdChoices(mCurrentAds)) {
                        ViewGroup fl_adplaceholder = adView.findViewById(R.id.fb_adchoicesrootview);
                        fl_adplaceholder.removeAllViews();
                    }
                    if (adView != null) {
                        View rl = adView.findViewById(R.id.size_context_rl);
                        // Clears the size_context_rl background to transparent before telling the
                        // listener that rendering happened.
                        rl.setBackgroundColor(Color.TRANSPARENT);
                        if (mOnMainPageAdsListener != null) {
                            Log.d(TAG, "render");
                            mOnMainPageAdsListener.onAdRendered();
                        }
                    }
                }

                @Override
                public void onAdFailed() {

                }
            });
        }
    }

    /**
     * Implemented by the page that shows the ad; onAdRendered fires only from onAdLoaded after the
     * layout has been adjusted.
     */
    public interface AdsListener {
        void onAdRendered();
    }

}
