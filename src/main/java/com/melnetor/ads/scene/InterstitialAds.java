/*
 * Forwards interstitial work to the Minovik SDK by scene id: loading and listener removal go
 * through the per-scene AdManager from MinovikManager, while readiness, showing and listener
 * setting go through InterstitialScene. Each method first checks that the SDK has started and
 * otherwise does nothing, answering false where it returns a value.
 */
package com.melnetor.ads.scene;

import app.ad.model.AdManager;
import app.ad.model.MinovikManager;

import com.minovik.sdk.MinovikAdRevenueListener;
import com.minovik.sdk.MinovikSdk;
import com.minovik.sdk.ad.interstitial.InterstitialAdListener;
import com.minovik.sdk.ad.interstitial.InterstitialScene;

/**
 * The app's interstitial scenes, on the Minovik interstitial placements; nothing before the SDK
 * has started.
 */
public class InterstitialAds {
    private static final InterstitialAds instance = new InterstitialAds();

    public static InterstitialAds getInstance() {
        return instance;
    }

    public void loadAllAds() {
        if (!MinovikSdk.isInit()) return;
        for (String sceneId : InterstitialScene.obtainSceneIds()) {
            loadAd(sceneId);
        }
    }

    public void loadAd(String sceneId) {
        if (!MinovikSdk.isInit()) return;
        // A scene id with no manager loads nothing and raises no error.
        AdManager manager = MinovikManager.getInstance().getInterstitialManager(sceneId);
        if (manager != null) manager.loadAds();
    }

    public boolean isAdReady(String sceneId) {
        return MinovikSdk.isInit() && InterstitialScene.obtain(sceneId).isReady();
    }

    public boolean canShowAd(String sceneId) {
        return MinovikSdk.isInit() && InterstitialScene.obtain(sceneId).canShow();
    }

    /**
     * A null listener takes the scene's listener away.
     */
    public void setAdListener(String sceneId, InterstitialAdListener listener) {
        if (!MinovikSdk.isInit()) return;
        AdManager manager = MinovikManager.getInstance().getInterstitialManager(sceneId);
        if (manager == null) return;
        if (listener == null) {
            // Removal takes off the listener held in the manager's listenerWrapper, not one passed
            // in by the caller.
            manager.removePlacementListener(sceneId, manager.listenerWrapper.adListener);
        } else {
            InterstitialScene.obtain(sceneId).setListener(listener);
        }
    }

    public void setRevenueListener(String sceneId, MinovikAdRevenueListener listener) {
        if (MinovikSdk.isInit()) MinovikManager.getInstance().addRevenueListener(sceneId, listener);
    }

    public boolean showAd(String sceneId) {
        if (!MinovikSdk.isInit()) return false;
        // True means only that showAd was asked for after the SDK started; it does not tell
        // whether an ad appeared.
        InterstitialScene.obtain(sceneId).showAd();
        return true;
    }
}
