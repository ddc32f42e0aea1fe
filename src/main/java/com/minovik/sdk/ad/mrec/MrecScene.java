/*
 * Per-scene MREC handle that binds a Scene to an MrecManager and forwards each call under the
 * scene's id. obtain resolves instances from MinovikManager.sceneProxies. getMrecAd and
 * setContainerView write the scene id into the manager's listener wrapper before acting. isReady
 * logs an analytics event before running the inherited check.
 */
package com.minovik.sdk.ad.mrec;

import app.ad.model.AdLoader;
import app.ad.model.AdManager;
import app.ad.model.MinovikManager;
import ad.mrec.BannerInstance;
import ad.mrec.MrecManager;
import app.ads.report.AdEventTracker;

import android.view.View;
import android.view.ViewGroup;

import com.minovik.sdk.ad.AbstractScene;
import com.minovik.sdk.ad.SceneProxy;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.server.Scene;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.Utils;

import java.util.Collections;
import java.util.Set;

public class MrecScene extends AbstractScene implements MrecSceneProxy {

    /**
     * Returns the registered proxy only if it is an MREC proxy; otherwise it logs an error and
     * falls back to the inherited empty proxy.
     */
    public static MrecSceneProxy obtain(String sceneId) {
        SceneProxy sceneProxy = MinovikManager.getInstance().sceneProxies.get(sceneId);
        if (sceneProxy instanceof MrecSceneProxy) {
            return (MrecSceneProxy) sceneProxy;
        }
        AdLog.LogE("obtain error no sceneId =" + sceneId);
        return (MrecSceneProxy) empty;
    }

    /**
     * Read-only live view backed by MinovikManager.reportedAdIds.
     */
    public static Set<String> obtainSceneIds() {
        return Collections.unmodifiableSet(MinovikManager.getInstance().reportedAdIds);
    }

    /**
     * Every instance method forwards to this manager.
     */
    private final MrecManager manager;

    public MrecScene(Scene scene, MrecManager manager) {
        super(scene);
        this.manager = manager;
    }

    @Override
    public void addListener(MrecAdListener adListener) {
        manager.addPlacementListener(scene.getSceneId(), adListener);
    }

    @Override
    public void closeAd() {
        BannerInstance mrecInstance = manager.shownMrec;
        if (mrecInstance != null) {
            // Stamps the shown MREC with the placement id, then clears shownMrec.
            mrecInstance.setUnitId(manager.placement.getId());
            manager.shownMrec = null;
        }
    }

    @Override
    public AdManager getManager() {
        return manager;
    }

    @Override
    public View getMrecAd() {
        // Tag the manager with the current scene before handing out the view
        AdLoader loader = manager;
        // The scene id stays on the wrapper until another call overwrites it.
        loader.listenerWrapper.sceneId = scene.getSceneId();
        return manager.getAdView();
    }

    @Override
    public boolean isReady() {
        // Logged on every call as ad_position_%s filled with the scene id, before readiness is
        // decided.
        AdEventTracker.logEvent(MediationUtil.getContext(), Utils.stringFormat("ad_position_%s", scene.getSceneId()));
        return super.isReady();
    }

    @Override
    public void removeListener(MrecAdListener adListener) {
        manager.removePlacementListener(scene.getSceneId(), adListener);
    }

    @Override
    public void setAutoUpdate(boolean isAutoUpdate) {
        BannerInstance mrecInstance = manager.shownMrec;
        if (mrecInstance != null) {
            mrecInstance.setAutoUpdate(manager.getActivity(), isAutoUpdate);
            // Skipped when no MREC is shown; otherwise refreshDisabled becomes the inverse of
            // isAutoUpdate.
            manager.refreshDisabled = !isAutoUpdate;
        }
    }

    @Override
    public void setContainerView(ViewGroup viewGroup) {
        AdLoader loader = manager;
        // Tags the wrapper with the scene id first, then empties and replaces the container.
        loader.listenerWrapper.sceneId = scene.getSceneId();
        ViewGroup currentView = manager.containerView;
        if (currentView != null) {
            currentView.removeAllViews();
        }
        manager.containerView = viewGroup;
    }

    @Override
    public void setListener(MrecAdListener adListener) {
        // Keyed by this scene's id.
        manager.setPlacementListener(scene.getSceneId(), adListener);
    }
}
