package com.melnetor.ads.scene;

import android.view.View;

import com.melnetor.ads.minovik.MinovikAdAdapter;
import com.minovik.sdk.MinovikAdRevenueListener;
import com.minovik.sdk.MinovikSdk;
import com.minovik.sdk.ad.mrec.MrecAd;
import com.minovik.sdk.ad.mrec.MrecScene;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's MREC scenes, on the Minovik MREC placements; nothing before the SDK has started. The
 * app takes the ad's view (getMrecView) when its adapter hears the ad has loaded.
 */
public class MrecAds {
    private static final MrecAds instance = new MrecAds();

    private final Map<String, ViewAdapter> listeners = new HashMap<>();

    public static MrecAds getInstance() {
        return instance;
    }

    public void loadAllAds() {
        if (!MinovikSdk.isInit()) return;
        for (String sceneId : MrecScene.obtainSceneIds()) {
            MrecAd.loadAd(sceneId);
        }
    }

    public void loadAd(String sceneId) {
        if (MinovikSdk.isInit()) MrecAd.loadAd(sceneId);
    }

    public boolean isAdReady(String sceneId) {
        return MinovikSdk.isInit() && MrecAd.isReady(sceneId);
    }

    public void setAdListener(String sceneId, MinovikAdAdapter adapter) {
        ViewAdapter listener = new ViewAdapter(sceneId, adapter);
        listeners.put(sceneId, listener);
        if (MinovikSdk.isInit()) MrecAd.setListener(sceneId, listener);
    }

    public void removeAdListener(String sceneId) {
        ViewAdapter listener = listeners.remove(sceneId);
        if (listener != null && MinovikSdk.isInit()) MrecAd.removeListener(sceneId, listener);
    }

    public void setRevenueListener(String sceneId, MinovikAdRevenueListener listener) {
        if (MinovikSdk.isInit()) MrecAd.setRevenueListener(sceneId, listener);
    }

    public void setAutoUpdate(String sceneId, boolean autoUpdate) {
        if (MinovikSdk.isInit()) MrecAd.setAutoUpdate(sceneId, autoUpdate);
    }

    /**
     * Takes the scene's ad out of the pool to be shown; null when there is none (a load starts).
     */
    public View getMrecView(String sceneId) {
        return MinovikSdk.isInit() ? MrecAd.getMrecAd(sceneId) : null;
    }

    public void closeAd(String sceneId) {
        if (MinovikSdk.isInit()) MrecAd.closeAd(sceneId);
    }
}
