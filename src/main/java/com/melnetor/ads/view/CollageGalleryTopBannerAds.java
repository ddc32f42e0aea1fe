/*
 * Shows a native ad from slot "33" in a caller-supplied RelativeLayout for non-VIP users, tied to
 * the host activity's lifecycle. loadAd starts the request. When the ad loads, its view is moved
 * into the container on the UI thread and the container's top margin is animated. If loading
 * fails, the margin goes back to its 5 dp base. The ON_DESTROY observer registered in the
 * constructor clears the container, resets the margin and releases the slot. Analytics events mark
 * the request, the load, the show and the dismissal.
 */
package com.melnetor.ads.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.melnetor.ads.minovik.MinovikAdAdapter;
import com.melnetor.ads.scene.AdFacade;
import com.melnetor.analytics.AdjustTracker;
import com.melnetor.analytics.PendingEvents;
import com.melnetor.analytics.StatHelper;
import com.melnetor.analytics.TemplateStat;
import com.melnetor.selfie.AppConfig;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.HandlerUtils;
import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.utils.MinovikError;
import com.cydelor.common.utils.Logger;

/**
 *<p>描述：展示合图库顶部广告</p>
 */
public class CollageGalleryTopBannerAds implements LifecycleObserver {

    protected final FragmentActivity activity;
    protected final RelativeLayout bannerContainer;

    public CollageGalleryTopBannerAds(FragmentActivity activity, RelativeLayout group) {
        this.activity = activity;
        this.bannerContainer = group;
        // Registering here means destroy() runs automatically when the activity reaches
        // ON_DESTROY, so callers never invoke it themselves.
        activity.getLifecycle().addObserver(this);
    }

    public void loadAd() {
        // VIP users skip the whole request, and no analytics event is sent for them.
        if (AppConfig.getInstance().isVip()) {
            return;
        }
        TemplateStat.onEvent(activity, "ad_album_banner");

        AdFacade.INSTANCE.isNativeReady("33");
        AdFacade.INSTANCE.loadNative("33", new MinovikAdAdapter() {
            @Override
            public void onAdEvent(MinovikAd minovikAd, String id) {
                super.onAdEvent(minovikAd, id);
                Logger.d("CollageGalleryTopBannerAds", "Banner AD has loaded success!");
                // VIP status is checked again when the callback arrives, so a user who became VIP
                // while the request was pending gets no banner.
                if (AppConfig.getInstance().isVip()) {
                    return;
                }
                StatHelper.onEvent(activity.getApplicationContext(), "ad_collage_gallery_load_succeed");
                // All view changes are posted to the UI thread.
                HandlerUtils.runOnUiThread(() -> showBannerView());
            }

            private void showBannerView() {
                View view = AdFacade.INSTANCE.getNativeView("33");
                if (view == null) {
                    return;
                }
                if (bannerContainer == null) {
                    return;
                }

                // The ad view is centred at its own wrap-content size, with every margin set to
                // zero.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                params.leftMargin = 0;
                params.topMargin = 0;
                params.rightMargin = 0;
                params.bottomMargin = 0;

                // Any earlier banner is cleared first, so the container holds at most one ad view.
                bannerContainer.removeAllViews();
                // A View can have only one parent, and addView throws IllegalStateException if the
                // view is still attached elsewhere, so it is detached first.
                ViewParent parent = view.getParent();
                if (parent != null) {
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(view);
                    }
                }
                bannerContainer.addView(view, params);
                bannerContainer.setVisibility(View.VISIBLE);
                startShowAnimation();
            }

            @Override
            public void onAdLoadFailed(String id, MinovikError e) {
                super.onAdLoadFailed(id, e);
                // On failure no view is added; only the container's top margin is restored to its
                // 5 dp base, on the UI thread.
                HandlerUtils.runOnUiThread(() -> resetBannerMargin());
            }

            private void resetBannerMargin() {
                resetTopMargin();
            }

            @Override
            public void onAdShown(MinovikAd minovikAd) {
                super.onAdShown(minovikAd);
                TemplateStat.onEvent(activity, "ad_album_banner_show");
                AdjustTracker.trackEvent("n5lzl2");
            }

            @Override
            public void onAdDismissed(MinovikAd minovikAd) {
                super.onAdDismissed(minovikAd);
                StatHelper.onEvent(activity.getApplicationContext(), "collage_bannerAD_click");
            }
        });
        // The request event is queued right after loadNative is called, not when the ad result
        // arrives.
        PendingEvents.enqueue("ad_collage_gallery_request");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Logger.d("CollageGalleryTopBannerAds", "Banner AD destroy!");
        // The container is emptied and its margin reset before slot "33" is released.
        bannerContainer.removeAllViews();
        resetTopMargin();
        AdFacade.INSTANCE.releaseNative("33");
    }

    /**
     * Banner 广告加载成功动画显示
     */
    protected void startShowAnimation() {
        if (bannerContainer == null) {
            return;
        }
        final int topMargin = DensityUtil.dp2px(activity, 5.0F);
        // The margin animates from 5 dp to eleven times that. For example, if dp2px gives 10 px,
        // the margin goes from 10 to 110 px over 500 ms.
        final int topMarginFinal = topMargin * 11;
        ValueAnimator va = ObjectAnimator.ofInt(new int[]{topMargin, topMarginFinal});
        va.setDuration(500);
        va.addUpdateListener(
                animation -> {
                    int margin = (int) animation.getAnimatedValue();
                    // This cast requires the container's parent to be a RelativeLayout; any other
                    // parent would throw ClassCastException.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
                    lp.topMargin = margin;
                    // The params are set again on each frame so the new margin triggers a layout
                    // pass.
                    bannerContainer.setLayoutParams(lp);
                });
        va.start();
    }

    /**
     * 恢复上边距
     */
    protected void resetTopMargin() {
        if (bannerContainer == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
        // Uses the same 5 dp value the animation starts from, so a reset puts the banner back at
        // the animation's starting position.
        lp.topMargin = DensityUtil.dp2px(activity, 5.0F);
        bannerContainer.setLayoutParams(lp);
    }
}
