/*
 * Shows a full-screen, untitled dialog with a sticker's thumbnail, a download progress bar and
 * status text, and a banner area that a subscribe placeholder covers until an ad renders. The
 * constructor only stores the sticker. onCreate configures the window and builds the views, and
 * building them also creates a download listener keyed by the sticker's package path. Attaching
 * the dialog to its window registers that listener with the shared download manager, and detaching
 * removes it and releases the banner. The banner load starts on the first window focus gain. A
 * loaded banner is moved into the ad root, reported to analytics and revealed, with a slide-up
 * animation only on high-end devices.
 */
package com.melnetor.selfie.menu.sticker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.melnetor.analytics.AdLogger;
import com.melnetor.analytics.AdjustTracker;
import com.melnetor.analytics.ResourceTypes;
import com.melnetor.analytics.StatHelper;
import com.melnetor.ads.minovik.MinovikAdAdapter;
import com.melnetor.ads.scene.AdFacade;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.manager.StickerManager;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.AppHelper2;
import com.melnetor.util.ImageLoader;
import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.utils.MinovikError;
import com.cydelor.shop.extension.model.ShopApiManager;
import com.cydelor.sticker.server.response.Sticker;

import java.lang.ref.WeakReference;

public class StickerAdDialog extends Dialog{
    private Sticker sticker;

    private ImageView closeButton = null;
    private ImageView thumbView = null;
    private TextView statusText = null;
    private ProgressBar progressBar;

    private View adEmptyView = null;
    private View adPlaceholder = null;
    private ViewGroup adRootView = null;
    /**
     * Set to true by the listener's onSuccess when the reported URL matches this dialog's package.
     */
    private boolean downloaded = false;
    /**
     * Makes showAd run once per dialog instance, even though window focus can be gained many
     * times.
     */
    private boolean focusHandled = false;

    private DownloadProgressListener downloadListener;

    public StickerAdDialog(Context context, Sticker sticker) {
        super(context);
        // Taps outside the window do not dismiss the dialog, so the close button and the back key
        // are the ways out.
        setCanceledOnTouchOutside(false);
        this.sticker = sticker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, which happens later in setupViews;
        // the framework throws if the order is reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A transparent background and MATCH_PARENT size let the layout fill the screen without
        // the default dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        super.onCreate(savedInstanceState);
        setupViews(sticker);
    }

    private void setupViews(Sticker sticker) {
        this.setContentView(R.layout.layout_resourcedownload_ad_dialog);

        adEmptyView = findViewById(R.id.layout_ad_empty);
        // Until a banner is in place, the placeholder works as a subscribe button; showAdAnimation
        // removes this click listener once an ad is shown.
        adEmptyView.setOnClickListener(view -> onSubscribeClick(view));
        adRootView = findViewById(R.id.ll_adrootview);

        progressBar = findViewById(R.id.progressbar);

        statusText = findViewById(R.id.tv_resourcedownload_status);

        thumbView = findViewById(R.id.iv_resourcedownload_icon);
        thumbView.setBackgroundDrawable(null);

        closeButton = findViewById(R.id.iv_resource_close);
        closeButton.setOnClickListener(view -> onCloseClick(view));

        // With a null sticker no thumbnail loads and downloadListener stays null, so the add and
        // remove calls on the manager receive null.
        if(sticker != null) {
            if(!TextUtils.isEmpty(sticker.getResThumb())) {
                ImageLoader.with(getContext())
                        .load(sticker.getResThumb())
                        .apply(new RequestOptions().placeholder(R.drawable.default_big).centerCrop())
                        .into(thumbView);
            }
            // The listener is keyed by the package path after addCdnSuffix, and each callback acts
            // only when matchesUrl accepts the reported URL.
            downloadListener = new DownloadProgressListener(this, ShopApiManager.addCdnSuffix(getContext(), sticker.getResPackage()));
        }

        setOnDismissListener(dialog -> onDismissed(dialog));
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            // Progress starts at 1 rather than 0, and the first onProgress value replaces it.
            progressBar.setProgress(1);
        }
    }

    private void onSubscribeClick(View view){
        if(getContext() != null) {
            ResourceTypes.onEvent(getContext(), "sticker_addlg_default_subscribe_click");
        }
        // The route is run with the Activity from getActivity, which is null when the dialog's
        // context does not unwrap to an Activity.
        Router.getInstance().build("subsribeact").putExtra("from", "shop").exec(getActivity());
    }

    private void onCloseClick(View view){
        dismiss();
    }

    private void onDismissed(DialogInterface dialog) {
        if(adRootView != null) {
            // Stops a slide-up animation that may still be running on the ad root when the dialog
            // goes away.
            adRootView.clearAnimation();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Loading starts at the first focus gain rather than in onCreate; once the flag is set,
        // later focus changes do nothing.
        if(hasFocus && !focusHandled) {
            showAd();
            focusHandled = true;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration here is paired with removal in onDetachedFromWindow, so callbacks reach
        // this dialog only while it is attached.
        StickerManager.getInstance().addListener(downloadListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        StickerManager.getInstance().removeListener(downloadListener);
        // Releases the same placement that showAd loads, so a banner does not outlive the dialog's
        // window.
        hideAd();
    }

    /**
     * Turns download callbacks for this dialog's package into status text and progress bar
     * updates. Each callback returns early once the weak reference is cleared.
     */
    private class DownloadProgressListener extends StickerManager.Listener {
        private WeakReference<StickerAdDialog> dialogRef;

        public DownloadProgressListener(StickerAdDialog dialog, String downloadUrl) {
            super(downloadUrl);
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onSuccess(String url) {
            if (dialogRef == null || dialogRef.get() == null) return;
            if (matchesUrl(url)) {
                downloaded = true;
                if(statusText != null) {
                    statusText.setText(R.string.preview_bottom_downloaded);
                }
                if(progressBar != null) {
                    // Success forces the bar to 100, whatever progress was last reported.
                    progressBar.setProgress(100);
                }
            }
        }

        @Override
        public void onFail(String url, int res, String msg) {
            if (dialogRef == null || dialogRef.get() == null) return;
            if (matchesUrl(url)) {
                if(statusText != null) {
                    statusText.setText(R.string.download_fail);
                }
                if(progressBar != null) {
                    // Failure hides the bar; a later onProgress for the same URL makes it visible
                    // again.
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onProgress(String url, int progress) {
            if (dialogRef == null || dialogRef.get() == null) return;
            if (matchesUrl(url)) {
                if(progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if(statusText != null) {
                    // The local name shadows the field, so the field is reached through
                    // StickerAdDialog.this. For example, progress 42 gives the downloading string
                    // followed by "...42%".
                    String statusText = StickerAdDialog.this.statusText.getContext().getString(R.string.preview_bottom_downloading) + "..." + progress + "%";
                    StickerAdDialog.this.statusText.setText(statusText);
                }
                if(progressBar != null) {
                    progressBar.setProgress(progress);
                }
            }
        }
    }

    /** 显示广告*/
    public void showAd() {
        // The placeholder is shown and the ad root hidden first, so an early return for a missing
        // Activity or a VIP user leaves the placeholder as the subscribe button.
        StatHelper.onEvent(getContext(), "livesticker_download_show");
        adEmptyView.setVisibility(View.VISIBLE);
        adRootView.setVisibility(View.GONE);
        if(getActivity() == null) return;
        if(AppConfig.getInstance().isVip()) return;
        // hideAd releases this same placement string, so the two must change together.
        String position = "30";
        AdFacade.INSTANCE.isBannerReady(position);
        // The banner is inserted in onAdEvent, not onAdShown. A failed load leaves the placeholder
        // as it is.
        AdFacade.INSTANCE.loadBanner(position, new MinovikAdAdapter() {
            @Override
            public void onAdLoadFailed(String placementId, MinovikError error) {
            }
            @Override
            public void onAdShown(MinovikAd minovikAd) {
                super.onAdShown(minovikAd);
            }
            @Override
            public void onAdEvent(MinovikAd minovikAd, String event) {
                super.onAdEvent(minovikAd, event);
                // VIP status and the Activity are checked again because they may have changed
                // since the load was requested.
                if(AppConfig.getInstance().isVip()) return;
                Activity activity = getActivity();
                if(activity == null || activity.isFinishing()) return;

                View bannerAdView = AdFacade.INSTANCE.getBannerView(position);
                if(bannerAdView == null || adRootView == null) return;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                params.leftMargin = 0;
                params.topMargin = 0;
                params.rightMargin = 0;
                params.bottomMargin = 0;
                // A view can have only one parent, so the banner is detached from any earlier
                // container first; otherwise addView throws IllegalStateException.
                adRootView.removeAllViews();
                if(bannerAdView.getParent() != null) {
                    ViewParent parent = bannerAdView.getParent();
                    if(parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(bannerAdView);
                    }
                }
                adRootView.addView(bannerAdView, params);

                // This runs on every ad event that passes the checks above, so reporting and the
                // animation repeat for each one.
                reportAdShown();
                showAdAnimation();
            }
        });
    }

    private void reportAdShown() {
        AdLogger.logBannerShow(getContext(), "ad_sticker");
        StatHelper.onEvent(getContext(), "ad_sticker_banner");
        AdjustTracker.trackEvent("n5lzl2");
        if(AppHelper2.debugMode) {
            Log.e("StickerAd", "StickerAdDialog ad render setVisibilityAdViews");
        }
    }

    public void hideAd() {
        AdFacade.INSTANCE.releaseBanner("30");
    }

    private void showAdAnimation() {
        if (adEmptyView != null) {
            // Once a banner fills the area, tapping the placeholder no longer opens the subscribe
            // screen.
            adEmptyView.setOnClickListener(null);
        }
        if(adRootView == null) {
            return;
        }
        adRootView.setVisibility(View.VISIBLE);
        // Devices that are not high-end skip the animation and hide the placeholder at once; on
        // high-end devices the placeholder is hidden when the animation ends.
        if(!AppConfig.getInstance().isHighEndDevice(getContext())) {
            if (adEmptyView != null) {
                adEmptyView.setVisibility(View.INVISIBLE);
            }
            return;
        }
        // The ad root slides from one full height of itself below its final position (fromY 1.0
        // relative to self) up to 0 over 800 ms.
        TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(800);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (adEmptyView != null) {
                    adEmptyView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        adRootView.startAnimation(anim);
    }

    /**
     * Dialog's getContext() is normally a theme wrapper around the context given to the
     * constructor, so unwrapping one layer yields that Activity; any other context chain returns
     * null.
     */
    public Activity getActivity() {
        Context context = getContext();
        if(context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if(context instanceof Activity) {
            return ((Activity)context);
        }
        return null;
    }
}
