/*
 * Adapts InMobi banner ads to the Minovik mediation callbacks through one shared instance.
 * Initialisation and loading both go through InMobiSingleTon, which holds banners and listeners
 * per ad unit. A load first reuses a stored banner for that unit, and otherwise registers
 * listeners and starts a new load.
 */
package com.minovik.sdk.mobileads;

import android.app.Activity;

import com.inmobi.ads.InMobiBanner;
import com.minovik.sdk.ad.banner.AdSize;
import com.minovik.sdk.mediation.AdapterErrorBuilder;
import com.minovik.sdk.mediation.BannerAdCallback;
import com.minovik.sdk.mediation.MediationUtil;

import java.util.Map;

public class InMobiBannerManager {
    private static final String TAG = "InMobi: ";

    private InMobiBannerManager() {
    }

    /**
     * Holder is initialised only on the first getInstance call, and the JVM's class initialisation
     * makes that creation thread-safe.
     */
    private static class Holder {
        private static final InMobiBannerManager INSTANCE = new InMobiBannerManager();
    }

    private AdSize getAdSize(Map<String, Object> mapData) {

        String desc = MediationUtil.getBannerDesc(mapData);
        // The descriptor maps to an AdSize, so "RECTANGLE" gives MEDIUM_RECTANGLE.
        switch (desc) {
            case "BANNER":
                return AdSize.BANNER;
            case "LEADERBOARD":
                return AdSize.LEADERBOARD;
            case "RECTANGLE":
                return AdSize.MEDIUM_RECTANGLE;
            case "SMART":
                return AdSize.SMART;
        }
        // Any descriptor not listed above falls back to the standard banner size.
        return AdSize.BANNER;
    }

    public static InMobiBannerManager getInstance() {
        return InMobiBannerManager.Holder.INSTANCE;
    }

    public void init(Activity activity, String accountId, final BannerAdCallback callback) {
        // Each outcome is passed on only when a callback was given, so a null callback silently
        // drops init results.
        InMobiSingleTon.getInstance().init(activity,accountId,new InMobiInitCallback() {
            @Override
            public void initFailed(String error) {
                if(callback != null){
                    callback.onBannerAdInitFailed(AdapterErrorBuilder.buildInitError("Banner", "AdmostAdapter", error));
                }
            }

            @Override
            public void initSuccess() {
                if(callback != null){
                    callback.onBannerAdInitSuccess();
                }
            }
        });
    }

    /**
     * Fetches a banner for the ad unit to learn its bid, which goes to the callback; loadAd then
     * loads the fetched banner.
     */
    public void bidAd(final String adUnitId, final Map<String, Object> extras, final BannerAdCallback callback) {
        MediationUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InMobiSingleTon.getInstance().setBannerCallback(callback);
                InMobiSingleTon.getInstance().bidBanner(adUnitId, getAdSize(extras));
            }
        });
    }

    public void loadAd(final String adUnitId, final Map<String, Object> extras, final BannerAdCallback callback) {
        // The whole lookup-or-load sequence runs on the UI thread.
        MediationUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reuse an already loaded banner for this ad unit if there is one
                InMobiBanner inMobiBanner = InMobiSingleTon.getInstance().getBannerAd(adUnitId);
                if (inMobiBanner != null) {
                    if(callback != null){
                        // The true flag goes with a banner taken from the singleton's store rather
                        // than a new load.
                        callback.onBannerAdLoadSuccess(inMobiBanner,true , null);
                    }
                }else{
                    // Click and impression events for this ad unit are passed on to the caller's
                    // callback.
                    InMobiSingleTon.getInstance().addBannerListener(adUnitId, new InMobiBannerCallback() {
                        @Override
                        public void onAdClick(String placementId) {
                            if(callback!=null){
                                callback.onBannerAdAdClicked();
                            }
                        }

                        @Override
                        public void onAdDisplayed(String placementId) {
                            if(callback!=null){
                                callback.onBannerAdImpression();
                            }
                        }
                    });
                    // The listener and callback are registered before loadBanner is called, so the
                    // singleton already holds them when the load starts.
                    InMobiSingleTon.getInstance().setBannerCallback(callback);
                    InMobiSingleTon.getInstance().loadBanner(adUnitId, getAdSize(extras));
                }
            }
        });
    }

}
