package com.melnetor.ads.scene;

import com.minovik.sdk.MinovikAdRevenueListener;
import com.minovik.sdk.MinovikSdk;
import com.minovik.sdk.ad.splash.SplashAd;
import com.minovik.sdk.ad.splash.SplashAdListener;

/**
 * The app's splash scenes, on the Minovik splash placements. Before the SDK has started there is
 * no scene: nothing is ready and nothing loads.
 */
public class SplashAds {
    private static final SplashAds instance = new SplashAds();

    public static SplashAds getInstance() {
        return instance;
    }

    public void loadAllAds() {
        if (!MinovikSdk.isInit()) return;
        for (String sceneId : SplashAd.getPlacementIds()) {
            SplashAd.loadAd(sceneId);
        }
    }

    public boolean isAdReady(String sceneId) {
        return MinovikSdk.isInit() && SplashAd.isReady(sceneId);
    }

    /**
     * Ready, and the placement's display interval has passed.
     */
    public boolean canShowAd(String sceneId) {
        return MinovikSdk.isInit() && SplashAd.canShow(sceneId);
    }

    public void setAdListener(String sceneId, SplashAdListener listener) {
        if (MinovikSdk.isInit()) SplashAd.setSplashAdListener(sceneId, listener);
    }

    public void setRevenueListener(String sceneId, MinovikAdRevenueListener listener) {
        if (MinovikSdk.isInit()) SplashAd.setRevenueListener(sceneId, listener);
    }

    public boolean showSplash(String sceneId) {
        if (!MinovikSdk.isInit()) return false;
        SplashAd.showAd(sceneId);
        return true;
    }
}
