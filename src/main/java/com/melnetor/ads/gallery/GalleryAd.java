/*
 * Shows a single native ad card inside a gallery container. The constructor picks or inflates the
 * card, sizes its cover image and hides it. Unless the check on id 401 returns true, it then
 * registers a headless LifeCycleFragment and, for non-VIP users, calls loadAd. loadAd calls the
 * loader and then bindNativeAd, whose callback body moves the card into parentLayout, shows it and
 * slides it in from above. The fragment routes clearContainer and releaseAdChannel back here; the
 * start, stop, resume and pause hooks do nothing.
 */
package com.melnetor.ads.gallery;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.melnetor.base.LifeCycleFragment;
import com.melnetor.common.R;
import com.melnetor.selfie.AppPrefs;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ScreenUtil;
import com.cydelor.ad.b.f;
import com.cydelor.ad.nativead.j;

public class GalleryAd implements LifeCycleFragment.LifeCycleCallback {
    private RelativeLayout parentLayout = null;
    private View adView = null;
    private View cachedView = null;
    private Activity activity;
    private com.cydelor.ad.b.e adLoader;
    private boolean shouldAnimate = true;

    public GalleryAd(RelativeLayout container, Activity activity) {
        parentLayout = container;
        this.activity = activity;
        // An existing first child of the container is reused as the card. Otherwise a fresh layout
        // is inflated with no parent and is only attached later, in the callback body.
        if(parentLayout != null && parentLayout.getChildCount()>0){
            adView = parentLayout.getChildAt(0);
        }else{
            adView = LayoutInflater.from(this.activity).inflate(R.layout.layout_gallery_item_ads, null);
        }
        // The cover is screen width minus 20 dp wide and width/1.9 high. On a 1080 px screen at
        // density 3 that is 1080 - 60 = 1020 px wide and (int)(1020/1.9) = 536 px high.
        int adWidth = ScreenUtil.getScreenWidth() - DensityUtil.dp2px(this.activity, 20f);
        View adImage = adView.findViewById(R.id.native_coverImage);
        adImage.setLayoutParams(new RelativeLayout.LayoutParams(adWidth, (int) (adWidth/1.9)));

        cachedView = adView;
        // The card stays hidden until the callback body sets it VISIBLE.
        adView.setVisibility(View.GONE);

        if(com.cydelor.ad.e.a().e(401)){
            return;
        }

        FragmentManager fm = this.activity.getFragmentManager();
        if (fm == null) {
            return;
        }
        // The tag "GalleryAds" lets a fragment that already exists be rebound to this instance
        // instead of adding a second one, so its callbacks now reach this object.
        Fragment galleryFg = fm.findFragmentByTag("GalleryAds");
        if (galleryFg != null) {//检查Fragment复用
            ((LifeCycleFragment) galleryFg).setCallback(this);
        } else {
            galleryFg = new LifeCycleFragment();
            ((LifeCycleFragment) galleryFg).setCallback(this);
            try {
                // commitAllowingStateLoss permits the add even after state was saved. Any
                // exception is only printed, so the constructor carries on.
                fm.beginTransaction().add(galleryFg, "GalleryAds").commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // VIP users still get the fragment registered above, so clearContainer and
        // releaseAdChannel still run, but no load is started.
        if(AppPrefs.getInstance().isVip()){
            return;
        }

        loadAd();
    }

    public void loadAd() {
        // The loader is created once with the application context and reused by later loadAd
        // calls.
        if (adLoader == null) {
            adLoader = new com.cydelor.ad.b.e(this.activity.getApplicationContext(), 401);
        }
        adLoader.a("", null);

        bindNativeAd();
    }

    public void bindNativeAd() {
        // The builder maps title, icon, cover, description, button text and ad-choices ids onto
        // adView, so the reused or inflated layout must contain those ids.
        j builder = new j.a(adView)
                .a(this.activity)
                .a(R.id.native_title)
                .e(R.id.native_icon)
                .d(R.id.native_coverImage)
                .b(R.id.native_description)
                .c(R.id.native_titleForAdButton)
                .f(R.id.fb_adchoicesrootview)
                .a();
        adLoader.a(builder, new f.b() {
            @Override
            public void a() {
                // The body changes the view tree, so it is posted with runOnUiThread.
                GalleryAd.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (parentLayout != null) {
                            // Clearing the container keeps adView as its only child. If adView was
                            // the reused child, removeAllViews also detaches it, so addView does
                            // not meet a view that already has a parent.
                            parentLayout.removeAllViews();
                            parentLayout.addView(adView);
                        }
                        if (adView != null) {
                            adView.setVisibility(View.VISIBLE);
                        }
                        // shouldAnimate starts true and nothing shown clears it, so the entry
                        // animation plays every time.
                        if (shouldAnimate) {
                            startEntryAnimation();
                        }
                    }
                });
            }

            @Override
            public void b() {

            }
        });
    }

    private void startEntryAnimation() {
        if (adView == null) {
            return;
        }
        adView.clearAnimation();
        // The card moves from one own height above its place (-1 relative to self on Y) down to 0
        // over 800 ms. clearAnimation first drops any animation still running from an earlier
        // callback.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(800);
        adView.startAnimation(animation);

    }

    @Override
    public void clearContainer() {
        if (parentLayout != null) {
            parentLayout.removeAllViews();
        }
    }

    @Override
    public void releaseAdChannel() {
        // Passes the same id 401 that the loader and the constructor check use.
        f.a(401);
    }

    public static void releasePreloaded(){
        // Static, so it runs without a GalleryAd. f.g is called with 401 only when f.h returns
        // true for it.
        int channelId = 401;
        if (com.cydelor.ad.b.f.h(channelId)) {
            com.cydelor.ad.b.f.g(channelId);
        }
    }

    @Override
    public void onFragmentStart() {

    }

    @Override
    public void onFragmentStop() {

    }

    @Override
    public void onFragmentResume() {

    }

    @Override
    public void onFragmentPause() {

    }
}
