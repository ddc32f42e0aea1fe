/*
 * Shows a full-screen dialog with a loading animation while an interstitial ad loads, then shows
 * the ad over it. The dialog closes when the ad is closed, when loading fails, or when a 30-second
 * timeout fires; failure and timeout also show a network-unavailable toast. One timeout Runnable
 * on a shared Handler is cancelled when the ad loads, when it fails, or when the dialog is
 * dismissed. Dismissing also destroys the current ad.
 */
package com.melnetor.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.melnetor.base.R;
import com.melnetor.util.IoUtils;
import com.melnetor.util.ToastUtil;
import com.cydelor.ad.interstitial.InterstitialAd;
import com.cydelor.ad.interstitial.InterstitialAdListener;

public class GiftBoxController {

    private Activity activity;
    private Dialog dialog;
    private LottieAnimationView loadingView;
    private InterstitialAd interstitial;
    /**
     * Created with no Looper argument, so it posts to the thread that built this controller; that
     * thread must have a Looper, such as the main thread.
     */
    private Handler handler = new Handler();

    public GiftBoxController(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.Theme_dialog_notitle_fullscreen);
        dialog.setContentView(R.layout.snow_view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Every way the dialog closes runs this cleanup, so a pending timeout cannot fire after
        // the dialog is gone, and the ad is released.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                loadingView.cancelAnimation();
                handler.removeCallbacks(timeoutTask);
                if (interstitial != null) {
                    interstitial.destroy();
                    interstitial = null;
                }
            }
        });
        initLoadingView();
    }

    private void initLoadingView() {
        loadingView = dialog.findViewById(R.id.giftbox_loading);
        loadingView.setAnimation("lottie/giftboxLoading.json");
        loadingView.loop(true);
        // Settings.Global exists from API 17. From there the animation follows the system animator
        // duration scale, defaulting to 1 if the setting is unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            loadingView.setSpeed(Settings.Global.getFloat(activity.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f));
        }
    }

    public void show() {

        // Without a network the dialog is never shown and no ad is requested.
        if (!IoUtils.isNetworkAvailable(activity)) {
            ToastUtil.show(activity, R.string.sns_msg_network_unavailable);
            return;
        }

        dialog.show();
        loadingView.playAnimation();

        // Removing first stops a repeated show() from leaving two timeouts queued; 30000 ms is 30
        // seconds.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 30000);

        // Each call creates a new ad and overwrites the field.
        interstitial = new InterstitialAd(activity, 251);
        interstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdLoaded() {
                handler.removeCallbacks(timeoutTask);
                if (interstitial != null) {
                    try {
                        interstitial.show();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdFailed(String error) {
                handler.removeCallbacks(timeoutTask);
                ToastUtil.show(activity, R.string.sns_msg_network_unavailable);
                dismiss();
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {
                dismiss();
            }

            @Override
            public void onAdImpression() {

            }
        });
        interstitial.loadAd();
    }

    private void dismiss() {
        if (!activity.isFinishing()) {
            if (dialog.getWindow() != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            if (interstitial != null) {
                interstitial.destroy();
            }
        }
    }

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            ToastUtil.show(activity, R.string.sns_msg_network_unavailable);
            dismiss();
        }
    };
}
