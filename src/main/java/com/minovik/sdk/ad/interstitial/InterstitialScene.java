/*
 * Per-scene interstitial handle that binds a Scene to an InterstitialManager and forwards listener
 * and show calls under the scene's id. obtain resolves instances from MinovikManager.sceneProxies.
 * showAd writes the scene id into the manager's listener wrapper before showing. canShow logs an
 * analytics event and then combines the inherited readiness check with the manager's canLoad.
 */
package com.minovik.sdk.ad.interstitial;

import app.ad.model.AdLoader;
import app.ad.model.AdManager;
import app.ad.model.MinovikManager;
import app.ads.interstitial.InterstitialManager;
import app.ads.report.AdEventTracker;

import com.minovik.sdk.ad.AbstractScene;
import com.minovik.sdk.ad.SceneProxy;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.server.Scene;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.Utils;

import java.util.Collections;
import java.util.Set;

public class InterstitialScene extends AbstractScene implements InterstitialSceneProxy {

    /**
     * Returns the registered proxy only if it is an interstitial proxy; otherwise it logs an error
     * and returns the inherited empty proxy.
     */
    public static InterstitialSceneProxy obtain(String sceneId) {
        SceneProxy sceneProxy = MinovikManager.getInstance().sceneProxies.get(sceneId);
        if (sceneProxy instanceof InterstitialSceneProxy) {
            return (InterstitialSceneProxy) sceneProxy;
        }
        AdLog.LogE("obtain error no sceneId =" + sceneId);
        return (InterstitialSceneProxy) empty;
    }

    /**
     * Unmodifiable view backed by MinovikManager.disabledPlacementIds, so it tracks later changes.
     */
    public static Set<String> obtainSceneIds() {
        return Collections.unmodifiableSet(MinovikManager.getInstance().disabledPlacementIds);
    }

    /**
     * Target of every instance call; listener methods key by scene.getSceneId().
     */
    private final InterstitialManager manager;

    public InterstitialScene(Scene scene, InterstitialManager manager) {
        super(scene);
        this.manager = manager;
    }

    @Override
    public void addListener(InterstitialAdListener adListener) {
        manager.addPlacementListener(scene.getSceneId(), adListener);
    }

    @Override
    public AdManager getManager() {
        return manager;
    }

    @Override
    public void removeListener(InterstitialAdListener adListener) {
        manager.removePlacementListener(scene.getSceneId(), adListener);
    }

    @Override
    public void setListener(InterstitialAdListener adListener) {
        manager.setPlacementListener(scene.getSceneId(), adListener);
    }

    @Override
    public void showAd() {
        // Tag the manager with the current scene before showing
        AdLoader loader = manager;
        // Set first so the wrapper holds this scene's id while showAd runs.
        loader.listenerWrapper.sceneId = scene.getSceneId();
        manager.showAd();
    }

    @Override
    public boolean canShow() {
        // Logged on every call, before any check, whether or not the ad can show.
        AdEventTracker.logEvent(MediationUtil.getContext(), Utils.stringFormat("ad_position_%s", scene.getSceneId()));
        if (isReady()) {
            // Both conditions must hold; when isReady is false, canLoad is never consulted.
            return manager.canLoad();
        }
        return false;
    }
}
