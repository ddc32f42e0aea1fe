/*
 * Keeps one shared InterstitialAd2 whose availability comes from a swappable AdGate. getOrCreate
 * builds it once and later calls only replace the gate; reset clears the gate, which makes
 * isAvailable false. loadInterstitial lazily creates a loader for id 249 and calls it only while
 * available. Until that loader exists, showInterstitial does nothing and isInterstitialReady
 * returns false. loadNativeAd works apart from the gate: it skips VIP users, calls f.g(255) and
 * stops when there is no network, and otherwise lazily creates a loader for id 255 and binds the
 * given view.
 */
package com.melnetor.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.melnetor.ads.AdGate;
import com.melnetor.common.R;
import com.melnetor.selfie.AppPrefs;
import com.melnetor.util.AppInstallChecker;
import com.cydelor.ad.b.c;
import com.cydelor.ad.b.f;
import com.cydelor.ad.nativead.j;

public class InterstitialAd2 implements AdGate {
    private c interstitialLoader = null;
    private com.cydelor.ad.b.e adLoader = null;;
    private AdGate gate = null;
    private boolean started = false;
    /**
     * getInstance returns null until the first getOrCreate call.
     */
    private static InterstitialAd2 instance = null;
    private static int channelId = 255;

    private InterstitialAd2(AdGate gate){
        this.gate = gate;
    }

    public static void preloadInterstitial(final Activity act){
        // The preload gate reads AppPrefs on every isAvailable call, so a later change to VIP
        // status takes effect at the next check.
        AdGate adGate = new AdGate() {
            @Override
            public boolean isAvailable() {
                AppPrefs appPrefs = AppPrefs.getInstance();
                return !appPrefs.isVip();
            }
        };
        InterstitialAd2 ad = InterstitialAd2.getOrCreate(adGate);
        ad.loadInterstitial(act);
    }


    public void loadNativeAd(Activity activity, View adPlace, f.b callback){
        AppPrefs appPrefs = AppPrefs.getInstance();
        if(appPrefs.isVip()){
            return;
        }

        j builder = null;

        // With a null adPlace no builder is made. The loader is still created and called below,
        // but nothing is bound.
        if(adPlace != null){
            builder = new j.a(adPlace)
                    .a(activity)
                    .g(adPlace.getId())
                    .a(R.id.native_title)
                    .e(R.id.native_icon)
                    .d(R.id.native_coverImage)
                    .b(R.id.native_description)
                    .c(R.id.native_titleForAdButton)
                    .f(R.id.fb_adchoicesrootview)
                    .a();
        }
        com.cydelor.ad.e.a().a(R.drawable.main_null_ads_bg, R.drawable.main_rect_ads_icon);
        // Without network, f.g gets 255 and the method returns before any loader is created.
        if (!AppInstallChecker.isNetworkAvailable(activity)) {
            f.g(channelId);
            Log.e("LanrovoAdSdk", channelId + " networkerror  no request.");
            return;
        }

        if(adLoader == null){
            adLoader = new com.cydelor.ad.b.e(activity, channelId);
        }
        adLoader.a("", null);

        if(builder != null) {
            adLoader.a(builder, callback);
        }
    }

    /**
     * A later call with a new gate replaces the old one on the same instance, so the last caller
     * decides availability for every user of the singleton.
     */
    public static InterstitialAd2 getOrCreate(AdGate gate){
        if(instance == null){
            instance = new InterstitialAd2(gate);
        } else {
            instance.setGate(gate);
        }
        return instance;
    }

    private void setGate(AdGate gate){
        this.gate = gate;
    }


    @Override
    public boolean isAvailable(){
        // A null gate, as after reset, makes the ad unavailable.
        return gate != null && gate.isAvailable();
    }

    public static InterstitialAd2 getInstance(){
        return instance;
    }


    /**
     * 预加载插屏广告
     */
    public void loadInterstitial(Activity activity) {
        if (!isAvailable()){
            return;
        }
        if(interstitialLoader == null) {
            // This loader uses id 249, not the class's channelId 255. It is built once with the
            // application context.
            interstitialLoader = new c(activity.getApplicationContext(), 249);
        }
        interstitialLoader.a("", null);
    }

    public void showInterstitial(Context context) {
        if (interstitialLoader != null){
            interstitialLoader.a(context);
        }
    }

    public boolean isInterstitialReady() {
        // Stays false when loadInterstitial never passed the gate, because the loader is then
        // still null.
        return interstitialLoader != null && interstitialLoader.b();
    }

    public void reset(){
        gate = null;
    }

    public void onActivityStop(Activity activity){
    }
}
