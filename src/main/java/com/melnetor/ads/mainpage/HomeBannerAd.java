/*
 * Runs the main-page banner for MainActivity, and attach must run before anything else. attach
 * finds the banner view, rounds the container's top corners, queues the height sizing and builds
 * the view holder. It then reports network status and creates the channel-250 loader with a
 * listener that sends launch events. renderBanner binds the holder when available and, in the
 * callback body, clears the placeholder background and notifies Callback2. onStop sends a loading
 * event, calls the loader with "destroy_ad_channel" and may start a second loader for 249, which
 * onTransferOption later calls.
 */
package com.melnetor.ads.mainpage;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnetor.selfie.AppPrefs;
import com.melnetor.main.MainActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.home.widget.gcssloop.RCRelativeLayout;
import com.melnetor.stat.StatApi;
import com.melnetor.util.AppConfig;
import com.melnetor.util.AppInstallChecker;
import com.cydelor.ad.nativead.j;
import com.cydelor.common.utils.q;

import java.util.HashMap;
import java.util.Map;

public class HomeBannerAd implements MainPageAdCallback {

    private MainActivity activity;
    private View bannerView;
    private j adHolder;
    private com.cydelor.ad.b.e adLoader;
    private com.cydelor.ad.b.c startAppLoader;
    private int channelId = 250;

    /**
     * Optional; when it is null, the callback body skips the notification.
     */
    private Callback2 callback;

    private MainPageAdCallback parent;
    private boolean enabled = true;

    /**
     * Called when renderBanner's callback body finishes on a banner that is still available.
     */
    public static interface Callback2{
        public void onAdReady();
    }

    public HomeBannerAd(MainPageAdCallback parent){
        this.parent = parent;
    }

    public void attach(final MainActivity act){
        activity = act;
        // Views are looked up from activity.rootView, so attach needs that view to exist, and
        // every other method relies on the fields set here.
        bannerView = activity.rootView.findViewById(R.id.main_native_ad_imageview);
        setupLayout();
        // The holder uses the banner's own id plus filter R ids; no description view is mapped.
        adHolder = new j.a(bannerView).a(activity).g(R.id.main_native_ad_imageview).a(com.melnetor.filter.R.id.native_title)
                .e(com.melnetor.filter.R.id.native_icon)
                .d(com.melnetor.filter.R.id.native_coverImage)
                .c(com.melnetor.filter.R.id.native_titleForAdButton)
                .f(com.melnetor.filter.R.id.fb_adchoicesrootview)
                .a();

        // Both branches only forward the result. The events differ in network_status, plus an
        // extra BM_homepage_networkOn event when the network is on.
        boolean network = com.cydelor.shop.b.f.a(activity.getApplicationContext());
        if(network){
            reportNetworkStatus(true);
        } else{
            reportNetworkStatus(false);
        }
        // Logs the negation of f.b(250) before the loader is created.
        Log.e("LanrovoAdSdk", "onCreate load:" + !com.cydelor.ad.b.f.b(channelId));
        adLoader = new com.cydelor.ad.b.e(activity.getApplicationContext(), channelId);
        // The listener's a and b bodies send BM_homepage_ad_loaded and BM_homepage_ad_loadFail,
        // both tagged ads_from=launch.
        adLoader.a("start_app_channel", new com.cydelor.ad.b.a() {

            @Override
            public void a() {
                HashMap<String,String> map = new HashMap<>(1);
                map.put("ads_from", "launch");
                StatApi.onEvent(AppPrefs.getInstance().context, "BM_homepage_ad_loaded", map);
            }

            @Override
            public void b() {
                HashMap<String,String> map = new HashMap<>(1);
                map.put("ads_from", "launch");
                StatApi.onEvent(AppPrefs.getInstance().context,"BM_homepage_ad_loadFail",map);
            }
        });

    }

    private void setupLayout() {
        RCRelativeLayout adContainer = activity.rootView.findViewById(R.id.ad_rcRelativeLayout);
        // The top two corners get a 15 dp radius converted by q.a; the bottom corners are left
        // unchanged.
        adContainer.setTopRightRadius(q.a(activity, 15.0F));
        adContainer.setTopLeftRadius(q.a(activity, 15.0F));

        final RelativeLayout rl = bannerView.findViewById(R.id.size_context_rl);
        // Posted so it runs once rl has a measured width. The height becomes width/1.9, so 1000 px
        // wide gives 526 px high.
        rl.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = rl.getLayoutParams();
                layoutParams.height = (int) (rl.getWidth() / 1.9);
                rl.setLayoutParams(layoutParams);
            }
        });
    }

    private void reportNetworkStatus(boolean networkOn){
        Map<String,String> map = new HashMap<String,String>();
        if(networkOn){
            map.put("network_status","on");
            StatApi.onEvent(AppPrefs.getInstance().context, "BM_homepage_networkOn");
        } else{
            map.put("network_status","off");
        }
        StatApi.onEvent(AppPrefs.getInstance().context, "BM_homepage",map);
    }

    public void renderBanner() {
        com.cydelor.ad.c.d.b("onStart render banner ads");
        if(isAvailable()){
            adLoader.a(adHolder, new com.cydelor.ad.b.f.b() {
                @Override
                public void a() {

                    // Checked again because the remote switch is reread on each call and may now
                    // be off.
                    if(isAvailable()) {
                        if (com.cydelor.ad.b.f.e(channelId)) {
                            ViewGroup fb_adchoices = bannerView
                                    .findViewById(com.melnetor.filter.R.id.fb_adchoicesrootview);
                            fb_adchoices.removeAllViews();
                        }

                        if (bannerView != null) {
                            // Making the size container transparent removes its background once
                            // the ad is bound.
                            RelativeLayout sizeContext = bannerView.findViewById(R.id.size_context_rl);
                            sizeContext.setBackgroundColor(Color.TRANSPARENT);
                            if (callback != null) {
                                callback.onAdReady();
                            }
                        }
                    }
                }

                @Override
                public void b() {

                }
            });
        }

    }


    public void onStop() {
        if(com.cydelor.ad.b.f.f(channelId)){
            HashMap<String,String> map = new HashMap<>(1);
            map.put("ads_from", com.cydelor.ad.b.f.i(channelId));
            StatApi.onEvent(AppPrefs.getInstance().context, "BM_homepage_ad_loading", map);
        }

        if(isAvailable()){
            adLoader.a("destroy_ad_channel", null);

            // The start-app flag is read from the activity and not reset here, so every onStop
            // while it is set calls loadStartAppAd, which reuses a single loader.
            if (activity.needsStartAd) {
                loadStartAppAd();
            }

        }
    }

    public void onResume() {
    }


    // remote switch for the top ad; "0" turns it off
    private void readSwitch() {
        final String key = "ss_mainpagetopad_switcher_271";
        String mainadswitchValueStr = com.cydelor.service.a.a.a().a(key);
        if(AppConfig.debug) {
            Log.e("AdSwitch", "mainadswitchValueStr : " + mainadswitchValueStr);
        }
        if (!TextUtils.isEmpty(mainadswitchValueStr)) {
            try {
                // Any non-empty value other than "0" enables the banner; "0" disables it.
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

    /**
     * Returns true only after handing the runnable to runWhenNetworkAvailable. It returns false
     * when the option is off, the loader is missing or b() is false.
     */
    public boolean onTransferOption(boolean mIsTransferOption) {
        Log.e("AdTransfer", "mIsTransferOption:" + mIsTransferOption);
        if (!mIsTransferOption){
            return false;
        }

        if (startAppLoader == null || !startAppLoader.b()){
            return false;
        }

        AppInstallChecker.runWhenNetworkAvailable(activity, new Runnable() {
            @Override
            public void run() {
                startAppLoader.a(activity);
            }
        }, activity.mHandler);

        return true;
    }

    private void loadStartAppAd(){
        if(startAppLoader == null) {
            // Created with the activity itself rather than the application context, and reused on
            // later calls.
            startAppLoader = new com.cydelor.ad.b.c(activity, 249);
        }
        startAppLoader.a("start_app_channel", null);
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }
}
