/*
 * Drives the main-page top banner, with a loading placeholder that slides away when the real
 * banner appears. isAvailable is recomputed on every call: a remote switch can turn it off,
 * otherwise the parent callback decides, and with no parent the banner is unavailable.
 * renderBanner shows the placeholder and binds adHolder through the loader; the callback body
 * checks availability again, reveals the banner and runs the swap animation. onActivityDestroy
 * sends a loading event, calls the loader with "destroy_ad_channel" and may create a second loader
 * for id 249, which onTransferOption later calls with the activity.
 */
package com.melnetor.ads.mainpage;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnetor.ads.view.RoundedImageView;
import com.melnetor.filter.R;
import com.melnetor.homepage.LinearGradientView;
import com.melnetor.selfie.AppPrefs;
import com.melnetor.selfie.MainActivityOld;
import com.melnetor.stat.StatApi;
import com.melnetor.util.AppConfig;
import com.melnetor.util.AppInstallChecker;
import com.cydelor.ad.nativead.j;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BannerAd2 implements MainPageAdCallback {

    private RelativeLayout loadingLayout;
    private RoundedImageView roundedImage;
    private MainActivityOld activity;
    private j adHolder;
    private com.cydelor.ad.b.e adLoader;
    private com.cydelor.ad.b.c startAppLoader;
    private ObjectAnimator animator = null;
    private List<Integer> requestedIds = new ArrayList<>();
    private View bannerView;
    private boolean adShown = false;
    /**
     * Channel 250 is used for the f.* checks and the loading event; the start-app loader uses 249
     * instead.
     */
    private int channelId = 250;
    private MainPageAdCallback parent = null;
    private LinearGradientView gradientView;
    /**
     * Starts true and only readSwitch changes it, so a missing or empty remote value keeps the
     * last setting.
     */
    private boolean enabled = true;
    /**
     * Set through setNeedsStartAd and reset to false in onActivityDestroy, so each true setting
     * triggers at most one start-app load.
     */
    private boolean needsStartAd = false;

    public BannerAd2(MainPageAdCallback parent, LinearGradientView mainAdGard) {
        this.parent = parent;
        this.gradientView = mainAdGard;
    }



    public void renderBanner(boolean bigShot) {
        com.cydelor.ad.c.d.b("onStart render banner ads");
        // The banner is hidden and the placeholder shown before the loader call, so the
        // placeholder is visible while waiting.
        bannerView.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        // bigShot only sets the gradient start color to "#fdeeee"; the placeholder is shown either
        // way.
        if (bigShot) {
            gradientView.setStartColor(Color.parseColor("#fdeeee"));
        }
        if(isAvailable()){
            adLoader.a(adHolder, new com.cydelor.ad.b.f.b() {
                @Override
                public void a() {
                    // Availability is checked again in the callback, because the switch or the
                    // parent may have changed since the request.
                    if(BannerAd2.this.isAvailable()) {
                        // When f.e is true for 250, the ad-choices container is emptied before the
                        // banner is shown.
                        if (com.cydelor.ad.b.f.e(channelId)) {
                            ViewGroup fb_adchoices = bannerView
                                    .findViewById(R.id.fb_adchoicesrootview);
                            fb_adchoices.removeAllViews();
                        }
                        if (bannerView != null) {
                            bannerView.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.INVISIBLE);
                            bannerView.findViewById(com.melnetor.selfie.R.id.size_context_rl).setBackgroundColor(Color.TRANSPARENT);
                            animateBannerSwap();
                        }
                    }
                }

                @Override
                public void b() {

                }

            });
        }

    }



    public void onActivityDestroy(Activity activity) {
        loadingLayout.clearAnimation();
        // When f.f is true for 250, a BM_homepage_ad_loading event is sent with ads_from taken
        // from f.i(250).
        if(com.cydelor.ad.b.f.f(channelId)){
            HashMap<String,String> map = new HashMap<>(1);
            map.put("ads_from", com.cydelor.ad.b.f.i(channelId));
            StatApi.onEvent(AppPrefs.getInstance().context, "BM_homepage_ad_loading", map);
        }

        if(isAvailable()){
            adLoader.a("destroy_ad_channel", null);
            // The flag is cleared before loading, so a second destroy does not load again.
            if (needsStartAd) {
                needsStartAd = false;
                if (activity instanceof MainActivityOld) {
                    this.activity = (MainActivityOld) activity;
                }
                loadStartAppAd();
            }
        }
    }

    public void showPlaceholder(){
        bannerView.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        gradientView.setStartColor(Color.parseColor("#fdeeee"));
    }

    private void animateBannerSwap() {
        loadingLayout.setVisibility(View.VISIBLE);
        // Both views move on translationX together for 800 ms. The placeholder goes from 0 to
        // -(image width + 50), and the banner from its own width to 0. With a 300 px image and a
        // 1000 px banner, the placeholder ends at -350 while the banner slides in from 1000.
        PropertyValuesHolder pvhOldLeft = PropertyValuesHolder.ofFloat("translationX", 0f, -1 * (roundedImage.getWidth() + 50));
        PropertyValuesHolder pvhLeftNew = PropertyValuesHolder.ofFloat("translationX", bannerView.getWidth(), 0f);
        ObjectAnimator animaLeftOld = ObjectAnimator.ofPropertyValuesHolder(loadingLayout, pvhOldLeft);
        ObjectAnimator animaLeftNew = ObjectAnimator.ofPropertyValuesHolder(bannerView, pvhLeftNew);
        AnimatorSet as = new AnimatorSet();

        as.play(animaLeftOld).with(animaLeftNew);
        as.setDuration(800);
        as.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the placeholder is put back at x 0 and hidden, ready for the next
                // showPlaceholder, and the gradient start turns "#e8ebfd".
                loadingLayout.setX(0f);
                bannerView.setVisibility(View.VISIBLE);
                gradientView.setStartColor(Color.parseColor("#e8ebfd"));
                loadingLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        as.start();
    }

    public void onResume() {
    }


    // remote switch for the top ad; "0" turns it off
    private void readSwitch() {
        // The key is looked up on every isAvailable call, so a changed remote value applies from
        // the next check.
        final String key = "ss_mainpagetopad_switcher_271";
        String mainadswitchValueStr = com.cydelor.service.a.a.a().a(key);
        if(AppConfig.debug) {
            Log.e("AdSwitch", "mainadswitchValueStr : " + mainadswitchValueStr);
        }
        if (!TextUtils.isEmpty(mainadswitchValueStr)) {
            try {
                // Any non-empty value other than "0" enables the banner; "1" gives true and "0"
                // gives false.
                enabled = !mainadswitchValueStr.equals("0");
            } catch (NumberFormatException e) {
            }
        }
    }

    @Override
    public boolean isAvailable() {

        readSwitch();
        if(!enabled){
            return false;
        }

        if(parent != null) {
            return parent.isAvailable();
        }

        return false;
    }

    public void setNeedsStartAd(boolean value){
        needsStartAd = value;
    }

    public void onTransferOption(boolean mIsTransferOption) {
        Log.e("AdTransfer", "mIsTransferOption:" + mIsTransferOption);

        // Returns quietly unless the option is true and the start-app loader exists with b()
        // returning true.
        if (!mIsTransferOption){
            return;
        }

        if (startAppLoader == null || !startAppLoader.b()){
            return;
        }

        // The call to startAppLoader with the activity is run only through
        // runWhenNetworkAvailable, using the activity's mHandler.
        AppInstallChecker.runWhenNetworkAvailable(activity, new Runnable() {
            @Override
            public void run() {
                startAppLoader.a(activity);
            }
        }, activity.mHandler);
    }

    private void loadStartAppAd(){
        if(startAppLoader == null) {
            startAppLoader = new com.cydelor.ad.b.c(activity, 249);
        }
        startAppLoader.a("start_app_channel", null);
    }
}
