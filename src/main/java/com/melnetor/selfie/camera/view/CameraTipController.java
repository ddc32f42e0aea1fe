/*
 * Drives the camera screen's tip overlay: callers pass integer tip codes to showTip, which swaps
 * the image, label and face hint inside one container and starts a timed or blinking display. Each
 * show code records itself in currentTip, and the per-tip delayed callbacks check currentTip when
 * they fire, so a tip replaced in the meantime is left alone. lastTip drops a code repeated back
 * to back, and reset restores both sentinels. Every show branch first calls clearTips, which stops
 * the blink loop built in initAnimations and cancels the shared hide callback.
 * updateLayoutForRatio sizes the container to the preview area.
 */
package com.melnetor.selfie.camera.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.util.Dimen;
import com.cydelor.advanceditor.editbase.sticker.UserTipListener;

public class CameraTipController implements UserTipListener {

    private final Context context;
    /**
     * Bound to the main looper, so the delayed runnables below run on the UI thread whatever
     * thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RelativeLayout tipContainer;
    private final RelativeLayout faceTipLayout;
    private final ImageView tipImage;
    private final TextView tipLabel;
    private String tipText;

    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;

    /**
     * Code from the previous showTip call; -4097 is none of the handled codes, so the first call
     * is never blocked.
     */
    private int lastTip = -4097;
    // -4098: no tip shown
    private int currentTip = -4098;
    /**
     * Shared hide callback for the blinking tips; being one instance lets clearTips cancel it with
     * removeCallbacks. tipBlinking is cleared before the animation so the end listeners set up in
     * initAnimations do not start the next fade.
     */
    private Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            if (tipContainer.getVisibility() == View.VISIBLE) {
                tipBlinking = false;
                tipContainer.clearAnimation();
                tipContainer.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * True while the fade-out/fade-in loop should keep running; only the wink and open-mouth
     * branches set it.
     */
    private boolean tipBlinking = false;

    /**
     * Kept so a new portrait tip can remove the previous portrait hide callback before posting its
     * own.
     */
    private Runnable portraitHideRunnable;

    /**
     * The animations are loaded here because the blinking branches start fadeOutAnimation
     * directly.
     */
    public CameraTipController(View parent) {
        context = parent.getContext();
        tipContainer = parent.findViewById(R.id.image_tips_rl);
        faceTipLayout = parent.findViewById(R.id.rl_face_tip);
        tipImage = parent.findViewById(R.id.iv_camera_tip);
        tipLabel = parent.findViewById(R.id.tv_camera_tip);
        initAnimations();
    }

    /**
     * showTip treats a null or empty text as a request to hide everything, so this must be set
     * before any tip can appear.
     */
    public void setTipText(String tip) {
        tipText = tip;
    }

    @Override
    public void showTip(int tip) {
        // With no text all tips are hidden and the code is not stored in lastTip, so the same code
        // is accepted once text is set.
        if (TextUtils.isEmpty(tipText)) {
            clearTips();
            tipContainer.setVisibility(View.INVISIBLE);
            return;
        }

        // Drops a code equal to the previous call or to the tip already shown; e.g. 4102 sent
        // twice in a row runs once, and a second 4103 in a row does nothing.
        if (tip == lastTip || currentTip == tip) {
            return;
        }

        if (tip == 4097) {
            // find face
            currentTip = tip;
            clearTips();
            faceTipLayout.setVisibility(View.VISIBLE);
            tipImage.setVisibility(View.INVISIBLE);
            tipLabel.setVisibility(View.INVISIBLE);
            // start the face tip animation after a short delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentTip != 4097) {
                        return;
                    }

                    faceTipLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.recommend_sticker_alpha));
                }
            }, 500);
            if (tipContainer.getVisibility() == View.INVISIBLE) {
                tipContainer.setVisibility(View.VISIBLE);
            }
        } else if (tip == 4096) {
            // refresh face
            if (currentTip == 4097) {
                currentTip = -4098;
                tipContainer.setVisibility(View.INVISIBLE);
            }
            // Runs whatever the current tip is, so the face layout is hidden even when another tip
            // owns the container.
            faceTipLayout.setVisibility(View.GONE);
            tipImage.clearAnimation();
        } else if ((tip == 4102)) {
            // portrait
            currentTip = tip;
            clearTips();

            // Portrait, landscape, video and swap-camera tips show both image and label and do not
            // blink.
            tipImage.setVisibility(View.VISIBLE);
            tipImage.setImageResource(R.drawable.portrait_tips);
            tipLabel.setVisibility(View.VISIBLE);
            tipLabel.setText(R.string.portraint_tip);

            if (tipContainer.getVisibility() == View.INVISIBLE) {
                tipContainer.setVisibility(View.VISIBLE);
            }
            // Hides after 10 s only if this tip is still current; the callback from an earlier
            // portrait tip is removed first so it cannot fire early.
            handler.removeCallbacks(portraitHideRunnable);
            portraitHideRunnable = new Runnable() {
                @Override
                public void run() {
                    if (currentTip == 4102 && tipContainer.getVisibility() == View.VISIBLE) {
                        tipContainer.setVisibility(View.INVISIBLE);
                    }
                }
            };
            handler.postDelayed(portraitHideRunnable, 10000);
        } else if (tip == 4103) {
            // hide portrait
            if (currentTip == 4102) {
                currentTip = -4098;
                tipContainer.setVisibility(View.INVISIBLE);
            }
        } else if ((tip == 4104)) {
            // landscape
            currentTip = tip;
            clearTips();

            tipImage.setVisibility(View.VISIBLE);
            tipImage.setImageResource(R.drawable.landscap_tips);
            tipLabel.setVisibility(View.VISIBLE);
            tipLabel.setText(R.string.landscap_tip);

            if (tipContainer.getVisibility() == View.INVISIBLE) {
                tipContainer.setVisibility(View.VISIBLE);
            }
            // This callback is not stored, so nothing removes it; the currentTip check when it
            // fires is what keeps it from hiding a later, different tip.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentTip == 4104 && tipContainer.getVisibility() == View.VISIBLE) {
                        tipContainer.setVisibility(View.INVISIBLE);
                    }
                }
            }, 10000);
        } else if (tip == 4105) {
            // hide landscape
            if (currentTip == 4104) {
                // Resets currentTip so a later 4104 is accepted again.
                currentTip = -4098;
                tipContainer.setVisibility(View.INVISIBLE);
            }
        } else if (tip == 4114) {
            // video
            currentTip = tip;
            clearTips();
            tipImage.setVisibility(View.VISIBLE);
            tipImage.setImageResource(R.drawable.video_tips);
            tipLabel.setVisibility(View.VISIBLE);
            tipLabel.setText(R.string.video_tip);
            if (tipContainer.getVisibility() == View.INVISIBLE) {
                tipContainer.setVisibility(View.VISIBLE);
            }
            // Same 10 s self-check as the landscape tip, keyed on 4114.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentTip == 4114 && tipContainer.getVisibility() == View.VISIBLE) {
                        tipContainer.setVisibility(View.INVISIBLE);
                    }
                }
            }, 10000);
        } else if (tip == 4115) {
            // wink
            currentTip = tip;
            clearTips();

            tipImage.setVisibility(View.INVISIBLE);
            tipLabel.setVisibility(View.VISIBLE);
            tipLabel.setText(R.string.wink_tip);

            // The blink starts only when the container was hidden; fadeOutAnimation's end starts
            // fadeInAnimation and back again while tipBlinking stays true.
            if (tipContainer.getVisibility() == View.INVISIBLE) {
                tipContainer.setVisibility(View.VISIBLE);
                tipBlinking = true;
                tipContainer.startAnimation(fadeOutAnimation);
            }
            if (currentTip == 4115) {
                // clearTips just above removed any pending hideTipRunnable, so only one 10 s hide
                // is queued; it ends the blink and hides the container.
                handler.postDelayed(hideTipRunnable, 10000);
            }
        } else if (tip == 4116) {
            // hide wink
            if (currentTip == 4115) {
                // clearTips stops the blink and cancels the queued hide before the container is
                // hidden.
                clearTips();
                tipContainer.setVisibility(View.INVISIBLE);
            }
        } else if ((tip == 4100)) {
            // swap camera
            currentTip = tip;
            clearTips();
            tipImage.setVisibility(View.VISIBLE);
            tipImage.setImageResource(R.drawable.swap_camera_tips);
            tipLabel.setVisibility(View.VISIBLE);
            tipLabel.setText(R.string.swap_camera_tip);
            if (tipContainer.getVisibility() == View.INVISIBLE) {
                tipContainer.setVisibility(View.VISIBLE);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ((currentTip == 4100 || currentTip == 4098) && tipContainer.getVisibility() == View.VISIBLE) {
                        tipContainer.setVisibility(View.INVISIBLE);
                    }
                }
            }, 10000);
        } else if ((tip == 4101)) {
            // hide swap camera
            if (currentTip == 4098 || currentTip == 4100) {
                currentTip = -4098;
                if (tipContainer.getVisibility() == View.VISIBLE) {
                    tipContainer.setVisibility(View.INVISIBLE);
                }
            }
        } else if (tip == 4112) {
            // open mouth
            currentTip = tip;
            clearTips();

            tipImage.setVisibility(View.INVISIBLE);
            tipLabel.setVisibility(View.VISIBLE);
            tipLabel.setText(R.string.mouth_open_tip);

            if (tipContainer.getVisibility() == View.INVISIBLE) {
                tipContainer.setVisibility(View.VISIBLE);
                tipBlinking = true;
                tipContainer.startAnimation(fadeOutAnimation);
            }
            if (currentTip == 4112) {
                handler.postDelayed(hideTipRunnable, 10000);
            }
        } else if (tip == 4113) {
            // hide open mouth
            if (currentTip == 4112) {
                clearTips();
                tipContainer.setVisibility(View.INVISIBLE);
            }
        }
        // Reached by every code past the empty-text check, unknown ones included, so any new code
        // resets the back-to-back guard.
        lastTip = tip;
    }

    /**
     * Restores both sentinels so the next code of any kind is accepted.
     */
    public void reset(){
        tipContainer.setVisibility(View.INVISIBLE);
        lastTip = -4097;
        currentTip = -4098;
    }

    /**
     * Null checks cover layouts where findViewById found no view; visibility and currentTip are
     * not changed here.
     */
    public void clearTips() {
        if (faceTipLayout != null) {
            faceTipLayout.clearAnimation();
        }
        tipBlinking = false;
        if (tipContainer != null) {
            tipContainer.clearAnimation();
        }
        handler.removeCallbacks(hideTipRunnable);
    }

    /**
     * Links the two animations into a loop: each one's end starts the other while tipBlinking is
     * true, so setting it false ends the cycle after the running animation.
     */
    protected void initAnimations() {
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (tipBlinking) {
                    tipContainer.startAnimation(fadeOutAnimation);
                }
            }
        });
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (tipBlinking) {
                    tipContainer.startAnimation(fadeInAnimation);
                }
            }
        });
    }

    /**
     * Sizes the container for the given preview aspect ratio; ratio is compared exactly against 1
     * and 0.75f, and any other value takes the last branch.
     */
    public void updateLayoutForRatio(final float ratio) {

        // Height for a 3:4 area based on displayWidth, e.g. 1080 gives 1440.
        int height = (int)(AppConfig.getInstance().displayWidth * 4 * 1.0f/3);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipContainer.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        int top = Dimen.dpToPx(54.0f);
        // Square preview: the container is as tall as the screen is wide, e.g. 1080 px, below a 54
        // dp margin.
        if (ratio == 1) {
            layoutParams.topMargin = top;
            layoutParams.height  = AppConfig.getInstance().displayWidth;
        }else {
            // For 0.75f only the top margin differs; in both non-square branches height is the 3:4
            // height minus top, e.g. with displayWidth 1080 and top at 162 px, 1440 - 162 = 1278.
            if (ratio == 0.75f) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.topMargin = Dimen.dp25;
                layoutParams.height  = height - top;
            }else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.topMargin = top;
                layoutParams.height  = height - top;
            }
        }
        // Setting the params again makes the layout apply the changed margins and size.
        tipContainer.setLayoutParams(layoutParams);
    }
}
