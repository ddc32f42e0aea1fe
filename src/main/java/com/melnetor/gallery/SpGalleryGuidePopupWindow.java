/*
 * Full-screen dimmed popup that shows the gallery guide and animates itself in and out. The
 * constructor inflates the layout, sizes the window to the screen size held by AppConfig, and
 * wires the confirm button to the hide animation. Callers show the window and then call
 * doAnimation(true, ...); doAnimation(false, ...) fades the content and the background together
 * and dismisses the window once the content alpha reaches zero.
 */
package com.melnetor.gallery;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.gallery.util.Utils;
import com.melnetor.util.ViewClickEffect;

public class SpGalleryGuidePopupWindow extends PopupWindow {
   
   private View mRootView;
   /**
    * Checked before dismissing, so a hide animation that ends after the activity is finishing or
    * destroyed does not touch the window.
    */
   private final Activity mActivity;

   public SpGalleryGuidePopupWindow(Activity activity) {
       super(activity, null, 0);
       mActivity = activity;
       initView(activity);
   }

   private void initView(Context context) {
       View view = LayoutInflater.from(context).inflate(R.layout.sp_gallery_guile_layout, null);
       LinearLayout iconBkg = view.findViewById(R.id.ll_got);
       ViewClickEffect.applyClickEffect(iconBkg, 0.4f, 0.85f);
       // Hiding always uses translation, so the content shrinks back toward the offset the
       // icon-triggered show starts from.
       iconBkg.setOnClickListener(view1 -> doAnimation(false, true));
       mRootView = view.findViewById(com.melnetor.filter.R.id.root_view);
       setContentView(view);
       setFocusable(false);
       setOutsideTouchable(false);
       // Lets the screen-sized window extend past the normal bounds, so the dim background covers
       // the whole screen.
       setClippingEnabled(false);
       setBackgroundDrawable(new ColorDrawable(Color.parseColor("#DE000000")));
       setWidth(AppConfig.getInstance().screenWidth);
       setHeight(AppConfig.getInstance().screenHeight);
   }

   /**
    * Show runs alpha and scale from 0 to 1, and hide runs them from 1 to 0. With hasTranslation,
    * the content also moves between an offset and 0. Example: screenHeight 2000 gives translationY
    * of -1000 and translationX of 500; translationX is negated in RTL layouts.
    */
   public void doAnimation(boolean show, boolean hasTranslation) {
       PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", show ? 0f : 1f, show ? 1f : 0f);
       PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", show ? 0f : 1f, show ? 1f : 0f);
       PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", show ? 0f : 1f, show ? 1f : 0f);
       ValueAnimator anim;
       if (hasTranslation) {
           float translationY = AppConfig.getInstance().screenHeight / 2f;
           float translationX = AppConfig.getInstance().screenHeight / 4f;
           PropertyValuesHolder tx;
           PropertyValuesHolder ty;
           if (Utils.isRtlLayout()) {
               tx = PropertyValuesHolder.ofFloat("translationX", show ? -translationX : 0f, show ? 0f : -translationX);
               ty = PropertyValuesHolder.ofFloat("translationY", show ? -translationY : 0f, show ? 0f : -translationY);
           } else {
               tx = PropertyValuesHolder.ofFloat("translationX", show ? translationX : 0f, show ? 0f : translationX);
               ty = PropertyValuesHolder.ofFloat("translationY", show ? -translationY : 0f, show ? 0f : -translationY);
           }
           anim = ObjectAnimator.ofPropertyValuesHolder(mRootView, alpha, scaleX, scaleY, tx, ty);
       } else {
           anim = ObjectAnimator.ofPropertyValuesHolder(mRootView, alpha, scaleX, scaleY);
       }

       anim.addUpdateListener(animation -> {
           if (!show) {
               // Only the last frame of a hide reaches alpha exactly 0, so the window is dismissed
               // once, after the content has faded out.
               if ((float) animation.getAnimatedValue("alpha") == 0f) {
                   if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                       if (SpGalleryGuidePopupWindow.this.isShowing()) {
                           dismiss();
                       }
                   }
               }
           }
       });

        // Runs in parallel and fades the window background between alpha 0 and 255, in step with
        // the content.
        ValueAnimator bkgAnim = ValueAnimator.ofFloat(show ? 0f : 1f, show ? 1f : 0f);
        bkgAnim.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            if (getBackground() != null) {
                getBackground().setAlpha((int) (value * 255));
            }
        });
       AnimatorSet animatorSet = new AnimatorSet();
       // Both animators share this 500 ms duration, so the background and the content finish
       // together.
       animatorSet.setDuration(500);
       animatorSet.playTogether(anim, bkgAnim);
       animatorSet.start();
   }
}
