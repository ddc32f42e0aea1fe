/*
 * Binds a splash scene to its SplashAdManager and forwards listener calls, keyed by the scene id,
 * and shows to that manager. obtain looks a scene id up in the manager's registry. On a miss it
 * logs and falls back to the shared empty proxy, so callers get an object that does nothing rather
 * than null.
 */
package com.minovik.sdk.ad.splash;

import android.view.ViewGroup;

import app.ad.model.AdManager;
import app.ad.model.MinovikManager;
import app.instance.splash.SplashAdManager;

import com.minovik.sdk.ad.AbstractScene;
import com.minovik.sdk.ad.SceneProxy;
import com.minovik.sdk.server.Scene;
import com.minovik.sdk.utils.AdLog;

import java.util.Collections;
import java.util.Set;

/**
 * Per-scene splash proxy bound to one SplashAdManager.
 */
public class SplashScene extends AbstractScene implements SplashSceneProxy {

    public static SplashSceneProxy obtain(String sceneId) {
        SceneProxy sceneProxy = MinovikManager.getInstance().sceneProxies.get(sceneId);
        // A proxy of another format under this id also falls back to the empty proxy.
        if (sceneProxy instanceof SplashSceneProxy) {
            return (SplashSceneProxy) sceneProxy;
        }
        AdLog.LogE("obtain error no sceneId =" + sceneId);
        return empty;
    }

    /**
     * Returns a read-only view of the closed scene ids, so it reflects later changes to the set
     * rather than a copy.
     */
    public static Set<String> obtainSceneIds() {
        return Collections.unmodifiableSet(MinovikManager.getInstance().closedSceneIds);
    }

    private final SplashAdManager manager;

    public SplashScene(Scene scene, SplashAdManager manager) {
        super(scene);
        this.manager = manager;
    }

    @Override
    public AdManager getManager() {
        return manager;
    }

    @Override
    public void addListener(SplashAdListener listener) {
        // Listeners are stored on the manager under this scene's id, so adding, removing and
        // setting them all act on that one entry.
        manager.addPlacementListener(scene.getSceneId(), listener);
    }

    @Override
    public void removeListener(SplashAdListener listener) {
        manager.removePlacementListener(scene.getSceneId(), listener);
    }

    @Override
    public void setListener(SplashAdListener listener) {
        manager.setPlacementListener(scene.getSceneId(), listener);
    }

    @Override
    public boolean canShow() {
        // Both must hold: a pooled ad that has not expired, and the manager's canLoad.
        return isReady() && manager.canLoad();
    }

    @Override
    public void showAd(ViewGroup container) {
        // The show is counted for this scene.
        manager.listenerWrapper.sceneId = scene.getSceneId();
        manager.showAd(container);
    }
}
