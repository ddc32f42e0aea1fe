package com.melnetor.ads.scene;

import android.view.View;

import com.melnetor.ads.minovik.MinovikAdAdapter;
import com.minovik.sdk.MinovikAdRevenueListener;
import com.minovik.sdk.MinovikSdk;
import com.minovik.sdk.ad.banner.BannerAd;
import com.minovik.sdk.ad.banner.BannerScene;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's banner scenes, on the Minovik banner placements; nothing before the SDK has started. The
 * app takes the ad's view (getBannerView) when its adapter hears the ad has loaded.
 */
public class BannerAds {
    private static final BannerAds instance = new BannerAds();

    private final Map<String, ViewAdapter> listeners = new HashMap<>();

    public static BannerAds getInstance() {
        return instance;
    }

    public void loadAllAds() {
        if (!MinovikSdk.isInit()) return;
        for (String sceneId : BannerScene.obtainSceneIds()) {
            BannerAd.loadAd(sceneId);
        }
    }

    public void loadAd(String sceneId) {
        if (MinovikSdk.isInit()) BannerAd.loadAd(sceneId);
    }

    public boolean isAdReady(String sceneId) {
        return MinovikSdk.isInit() && BannerAd.isReady(sceneId);
    }

    public void setAdListener(String sceneId, MinovikAdAdapter adapter) {
        ViewAdapter listener = new ViewAdapter(sceneId, adapter);
        listeners.put(sceneId, listener);
        if (MinovikSdk.isInit()) BannerAd.setListener(sceneId, listener);
    }

    public void removeAdListener(String sceneId) {
        ViewAdapter listener = listeners.remove(sceneId);
        if (listener != null && MinovikSdk.isInit()) BannerAd.removeListener(sceneId, listener);
    }

    public void setRevenueListener(String sceneId, MinovikAdRevenueListener listener) {
        if (MinovikSdk.isInit()) BannerAd.setRevenueListener(sceneId, listener);
    }

    public void setAutoUpdate(String sceneId, boolean autoUpdate) {
        if (MinovikSdk.isInit()) BannerAd.setAutoUpdate(sceneId, autoUpdate);
    }

    /**
     * Takes the scene's ad out of the pool to be shown; null when there is none (a load starts).
     */
    public View getBannerView(String sceneId) {
        return MinovikSdk.isInit() ? BannerAd.getBannerAd(sceneId) : null;
    }

    public void closeAd(String sceneId) {
        if (MinovikSdk.isInit()) BannerAd.closeAd(sceneId);
    }
}
