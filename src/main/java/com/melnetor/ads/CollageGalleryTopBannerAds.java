/*
 * Drives the banner ad at the top of the collage gallery for placement 221. The constructor
 * registers the listeners and the container with BannerAd, queues a load and observes the activity
 * lifecycle. Load and impression callbacks report analytics, and view changes are posted to the
 * given handler: a loaded ad slides the container's top margin from 5dp to 55dp, and a failed load
 * resets it to 5dp. Lifecycle events attach the listeners and auto update on start, detach them on
 * stop and tear everything down on destroy.
 */
package com.melnetor.ads;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.bumptech.glide.util.Util;
import com.melnetor.analytics.AdEventReporter;
import com.melnetor.analytics.AdjustTracker;
import com.melnetor.analytics.EventReporter;
import com.melnetor.analytics.PendingEventQueue;
import com.melnetor.analytics.PurchaseEventReporter;
import com.melnetor.helper.DensityUtils;
import com.melnetor.helper.NetworkUtil;
import com.melnetor.selfie.AppConfig;
import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.MinovikAdRevenueListener;
import com.minovik.sdk.ad.banner.BannerAd;
import com.minovik.sdk.ad.banner.BannerAdListener;
import com.minovik.sdk.utils.MinovikError;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.iaa.sdk.IaaReporter;

import java.math.BigDecimal;

public class CollageGalleryTopBannerAds implements LifecycleObserver {
    /**
     * Method reference to the static reportRevenue, kept in a field so that onStart can register
     * the same instance again.
     */
    final MinovikAdRevenueListener revenueListener = CollageGalleryTopBannerAds::reportRevenue;
    final BannerAdListener bannerListener = new BannerAdListener() {

        @Override
        public void onBannerAdClicked(MinovikAd adInfo) {
            EventReporter.reportEvent(activity.getApplicationContext(), "collage_bannerAD_click");
        }

        @Override
        public void onBannerAdImpression(MinovikAd adInfo) {

            LogUtil.logD(TAG, "Banner AD to show!");
            IaaReporter.reportAdShow();
            // Revenue is reported only when adInfo is non-null, while the show events below are
            // sent regardless.
            if (adInfo != null) {
                IaaReporter.reportAdRevenue("Banner", BigDecimal.valueOf(adInfo.getRevenue()));
            }
            EventReporter.reportEvent(activity, "ad_gallery_banner_show");
            EventReporter.reportEventParam(activity, "ad_show", "type", "banner");
            PurchaseEventReporter.reportEvent(activity, "ad_banner_show");

            // The net_ events are sent in addition to the plain ones, and only when the network is
            // available at impression time.
            if (NetworkUtil.isNetworkAvailable(activity)) {
                EventReporter.reportEvent(activity, "net_ad_gallery_banner_show");
                EventReporter.reportEvent(activity, "net_ad_show");
                PurchaseEventReporter.reportEvent(activity, "net_ad_banner_show");
            }
            AdjustTracker.trackAdjust("n5lzl2");
        }

        @Override
        public void onBannerAdLoadFailed(String unitId, MinovikError error) {
            LogUtil.logD(TAG, "Banner AD has loaded failure!");
            AdEventReporter.reportBannerError(activity, "ad_gallery", error);
            handler.post(CollageGalleryTopBannerAds.this::resetTopMargin);
        }

        @Override
        public void onBannerAdLoaded(MinovikAd adInfo) {
            LogUtil.logD(TAG, "Banner AD has loaded success!");

            // For ad-free users the banner is loaded but never slid into view, and the
            // load-succeed event is not reported.
            if (AppConfig.getInstance().isAdFree()) {
                return;
            }

            handler.post(CollageGalleryTopBannerAds.this::startEntryAnimation);
            EventReporter.reportEvent(activity.getApplicationContext(), "ad_collage_gallery_load_succeed");
        }
    };
    private static final String PLACEMENT_ID = "221";
    private static final String TAG = "CollageGalleryTopBannerAds";
    protected final Handler handler;
    protected final RelativeLayout bannerContainer;

    protected final Activity activity;

    public CollageGalleryTopBannerAds(FragmentActivity activity, Handler handler, RelativeLayout bannerContainer) {
        this.activity = activity;
        this.handler = handler;
        this.bannerContainer = bannerContainer;
        BannerAd.setListener(PLACEMENT_ID, bannerListener);
        BannerAd.setRevenueListener(PLACEMENT_ID, revenueListener);
        BannerAd.setContainerView(PLACEMENT_ID, bannerContainer);
        LogUtil.logD(TAG, "To load banner AD!");
        // The load runs from the handler's queue, not inside this constructor.
        handler.post(CollageGalleryTopBannerAds::loadBanner);
        activity.getLifecycle().addObserver(this);
        AdEventReporter.reportBannerLoading(activity.getApplicationContext(), "ad_gallery");
        PendingEventQueue.addPendingEvent("ad_collage_gallery_request");
    }

    private static void reportRevenue(MinovikAd adInfo) {
        if (adInfo == null) {
            return;
        }
        // Revenue is rounded half-up to six decimals before it is reported; for example,
        // 0.00123456789 becomes 0.001235.
        IaaReporter.reportRevenuePaid(Double.valueOf(BigDecimal.valueOf(adInfo.getRevenue()).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue()));
    }

    protected void startEntryAnimation() {
        if (bannerContainer == null) {
            return;
        }
        // The margin animates from 5dp to 55dp; if dpToPx yields 10px, it runs from 10px to 110px
        // over 500 ms.
        int margin = DensityUtils.dpToPx(activity, 5.0F);
        ValueAnimator animator = ObjectAnimator.ofInt(new int[]{margin, 11 * margin});
        animator.setDuration(500L);
        animator.addUpdateListener(this::updateTopMargin);
        animator.start();
    }

    private void updateTopMargin(ValueAnimator anim) {
        int margin = (int) anim.getAnimatedValue();
        // Assumes the container's parent is a RelativeLayout; each frame writes the margin back so
        // that the layout is redone.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
        params.topMargin = margin;
        bannerContainer.setLayoutParams(params);
    }

    protected void resetTopMargin() {
        if (bannerContainer == null) {
            return;
        }
        int margin = DensityUtils.dpToPx(activity, 5.0F);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
        params.topMargin = margin;
        bannerContainer.setLayoutParams(params);
    }

    private static void loadBanner() {
        BannerAd.loadAd(PLACEMENT_ID);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        LogUtil.logD(TAG, "Banner AD onStart!");
        // The listeners are set again because onStop clears them, and auto update is on only while
        // the activity is started.
        BannerAd.setListener(PLACEMENT_ID, bannerListener);
        BannerAd.setRevenueListener(PLACEMENT_ID, revenueListener);
        BannerAd.setAutoUpdate(PLACEMENT_ID, true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        LogUtil.logD(TAG, "Banner AD onStop!");
        BannerAd.setListener(PLACEMENT_ID, null);
        BannerAd.setRevenueListener(PLACEMENT_ID, null);
        BannerAd.setAutoUpdate(PLACEMENT_ID, false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        LogUtil.logD(TAG, "Banner AD destroy!");
        // Detaches the banner view and unregisters everything from BannerAd; the margin reset
        // touches the view, so it is posted to the handler when called off the main thread.
        bannerContainer.removeAllViews();
        BannerAd.setListener(PLACEMENT_ID, null);
        BannerAd.setRevenueListener(PLACEMENT_ID, null);
        BannerAd.setAutoUpdate(PLACEMENT_ID, false);
        BannerAd.setContainerView(PLACEMENT_ID, null);
        if (Util.isOnMainThread()) {
            resetTopMargin();
        } else {
            handler.post(this::resetTopMargin);
        }
    }
}
