/*
 * Turns an anchor view into a gift box button: setupView gives it a ripple or dot background and a
 * cycling animated box image, and a click opens a full-screen dialog with the GiftView loading
 * scene while an ad loads through the shared AdManager. If the ad loads while the dialog is still
 * showing, the dialog is dismissed and the ad shown on the activity. A load or show failure, or a
 * 30-second timeout, runs timeoutRunnable, which shows an error toast and closes the dialog. Every
 * dismissal stops the scrolling and cancels the pending timeout, and release detaches the ad
 * listener and stops the anchor's animation.
 */
package com.melnetor.selfie.giftbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnetor.ads.AdError;
import com.melnetor.ads.AdManager;
import com.melnetor.ads.listener.AdStateListener;
import com.melnetor.analytics.EventReporter;
import com.melnetor.common.R;
import com.melnetor.stat.StatApi;
import com.melnetor.util.NetworkUtil;
import com.melnetor.util.PreferenceUtil;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.UiTaskUtil;

import java.util.HashMap;

public class GiftBoxController implements View.OnClickListener {

    private View anchorView;
    private Activity activity;
    protected GiftView giftView;
    private Dialog dialog = null;
    /**
     * Animated box drawables; setupView cycles through them, showing each on two setups in a row.
     */
    private final int[] frameIds = {R.drawable.anim_box, R.drawable.anim_box1, R.drawable.anim_box2};
    /**
     * Used instead of frameIds when simpleMode is set.
     */
    private final int[] singleFrameIds = {R.drawable.anim_box3};
    /**
     * Passed to AdManager.load; the constructor sets it to 194.
     */
    private int panelHeight = 0;
    private boolean simpleMode = false;

    protected AdManager adLoader = null;
    private AdStateListener adListener = null;
    /**
     * Created on the constructing thread, so the timeout and failure posts run on that thread's
     * looper.
     */
    private final Handler handler = new Handler();
    /**
     * Runs after the 30-second timeout or straight after an ad failure. It returns without
     * dismissing when the activity is destroyed on API 17 and up, or finishing below that, because
     * isDestroyed exists only from API 17.
     */
    private final Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            ToastUtil.show(activity, R.string.giftbox_loadads_error);
            if (giftView != null)
                giftView.stopScrolling();
            // Any exception while dismissing is caught and only logged.
            try {
                if (Build.VERSION.SDK_INT >= 17) {
                    if (activity.isDestroyed()) return;

                    if (dialog.isShowing())
                        dialog.dismiss();
                }
                else {
                    if (activity.isFinishing()) return;

                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * The anchor is styled and wired as soon as the controller is built.
     */
    public GiftBoxController(Activity activity, View anchorView) {

        this.activity = activity;
        this.anchorView = anchorView;
        panelHeight = 194;
        setupView();
    }

    private void createDialog() {
        dialog = new Dialog(activity, R.style.Theme_dialog_giftbox);
        dialog.setContentView(R.layout.show_ad_fresh);
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Every dismissal, whether by back press, ad load or timeout, goes through dismissDialog
        // to stop the scene and cancel the timeout.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissDialog();
            }
        });
        giftView = (GiftView) dialog.findViewById(R.id.giftbox_loading);
    }

    /**
     * unloadAd always leaves adLoader null, so the block below always runs and each request
     * attaches exactly one fresh listener to the shared AdManager before load is called.
     */
    private void loadAd() {
        EventReporter.onEvent(activity.getApplicationContext(), "ad_giftbox_request1", "ad_layer", "1");
        unloadAd();

        if (adLoader == null) {
            adLoader = AdManager.instance;
            adListener = new AdStateListener() {

                private void showAd() {
                    adLoader.show(activity);
                }

                @Override
                public void onAdLoaded() {
                    // A null adLoader means release has detached this controller, so a late
                    // callback is ignored.
                    if (adLoader == null) return;

                    // The ad is shown only while the dialog is still up, that is, while the user
                    // is still waiting; dismissing it also cancels the timeout through
                    // dismissDialog.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        if (adLoader.isLoaded()) {
                            UiTaskUtil.runOnActivity(activity, () -> showAd(), handler);
                        }
                    }
                }

                @Override
                public void onAdLoadFailed(AdError ad) {
                    // Cancels the pending 30-second timeout and runs the failure path at once on
                    // the handler's thread.
                    handler.removeCallbacks(timeoutRunnable);
                    handler.post(timeoutRunnable);
                }

                @Override
                public void onAdShowFailed(AdError ad) {
                    // A show failure takes the same path as a load failure.
                    onAdLoadFailed(ad);
                }


                @Override
                public void onAdShown() {
                    super.onAdShown();

                    EventReporter.onEvent(activity, "ad_gift_ins");
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();

                    EventReporter.onEvent(activity, "ad_gift_ins_click");
                }
            };
            adLoader.addListener(adListener);
        }
        adLoader.load(activity, panelHeight);
    }

    private void unloadAd() {
        if (adLoader != null) {
            adLoader.removeListener(adListener);
            adLoader = null;
        }
    }

    public void removeBackground() {
        this.anchorView.setBackgroundDrawable(null);
    }

    private boolean useRipple = true;

    public void setupView() {

        if (anchorView == null) return;

        // Only ImageView anchors get the background and the box animation; any other anchor is
        // just made visible and clickable below.
        if (anchorView instanceof ImageView) {
            if (useRipple && anchorView != null) {
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    anchorView.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
                } else {
                    anchorView.setBackgroundResource(R.drawable.design_white_point);
                }
            }
            ImageView imageView = (ImageView) anchorView;

        if (simpleMode) {
            imageView.setImageResource(singleFrameIds[0]);
        }
        else {
            // the stored counter picks the box image, each one used twice in a row
            int giftCount = (Integer) PreferenceUtil.get("giftbox", 0);
            // With three frames the counter runs from 0 to 5: 0 and 1 show frame 0, 2 and 3 frame
            // 1, 4 and 5 frame 2. A stored value outside 0 to 5 leaves the current image unchanged
            // this time.
            if (giftCount >= 0 && giftCount < frameIds.length * 2) {
                imageView.setImageResource(frameIds[giftCount / 2]);
            }

            giftCount++;

            // Wraps 6 back to 0 so the cycle restarts on the next setup.
            if (giftCount >= frameIds.length * 2) {
                giftCount = 0;
            }

            PreferenceUtil.put("giftbox", giftCount);
        }
        // The cast expects the anchor's image to be an AnimationDrawable; the null check covers an
        // anchor with no image at all.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.start();
        }
        }

        anchorView.setVisibility(View.VISIBLE);
        anchorView.setOnClickListener(this);
    }
    /**
     * Returns whether a dialog has been created; the dialog itself is not dismissed here, since
     * this runs from its own dismiss listener.
     */
    protected boolean dismissDialog() {
        if (dialog != null) {
            giftView.stopScrolling();
            handler.removeCallbacks(timeoutRunnable);
            return true;
        } else {
            return false;
        }
    }

    public void release() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        handler.removeCallbacks(timeoutRunnable);
        unloadAd();
        stopAnimation();
    }

    public void stopAnimation() {
        if (anchorView == null) {
            return;
        }
        if (anchorView instanceof ImageView) {
            ImageView imageView = (ImageView) anchorView;
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
        }
        // clearAnimation also removes any view animation, beyond the frame animation stopped
        // above.
        anchorView.clearAnimation();
    }

    @Override
    public void onClick(View v) {

        // A click while the dialog is showing closes it instead of opening another.
        if (activity.isFinishing()) return;

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return;
        }

        // A new dialog is built on every opening click, replacing the field, and giftView then
        // points into that new dialog.
        createDialog();
        boolean isNetworkAvail = NetworkUtil.isNetworkAvailable(activity.getApplicationContext());

        EventReporter.onEvent(activity, "gallery_giftbox_click");
        EventReporter.onEvent(activity.getApplicationContext(), "ad_giftbox_click",
                "ad_network_state", isNetworkAvail ? "on" : "off");

        // With no network the dialog is created but never shown, and no ad is requested.
        if (!isNetworkAvail) {
            ToastUtil.show(activity, R.string.sns_msg_network_unavailable);
            return;
        }
        dialog.show();
        giftView.showGift(activity);
        // Any earlier timeout is cleared before the 30-second one is posted, so only one is ever
        // pending.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 30000);

        // Any exception from stat reporting is swallowed so the ad load below still runs.
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            StatApi.onEvent(activity, "giftbox_button_click", map);
        } catch (Exception ex) {
        }


        loadAd();
    }

}
