/*
 * Per-scene banner handle that binds one Scene to one BannerManager and forwards every call to
 * that manager under the scene's id. Instances come from obtain, which reads
 * MinovikManager.sceneProxies. Before getBannerAd and setContainerView forward their call, they
 * write the scene id into the manager's listener wrapper. isReady adds an analytics event before
 * running the inherited check.
 */
package com.minovik.sdk.ad.banner;

import app.ad.model.AdLoader;
import app.ad.model.AdManager;
import app.ad.model.MinovikManager;
import banner.BannerInstance;
import banner.BannerManager;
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

public class BannerScene extends AbstractScene implements BannerSceneProxy {

    /**
     * Returns the registered proxy only if it is a banner proxy; otherwise it logs an error and
     * falls back to the inherited empty proxy.
     */
    public static BannerSceneProxy obtain(String sceneId) {
        SceneProxy sceneProxy = MinovikManager.getInstance().sceneProxies.get(sceneId);
        if (sceneProxy instanceof BannerSceneProxy) {
            return (BannerSceneProxy) sceneProxy;
        }
        AdLog.LogE("obtain error no sceneId =" + sceneId);
        return (BannerSceneProxy) empty;
    }

    /**
     * Read-only view backed by MinovikManager.pendingSceneIds; it reflects later changes to that set.
     */
    public static Set<String> obtainSceneIds() {
        return Collections.unmodifiableSet(MinovikManager.getInstance().pendingSceneIds);
    }

    /**
     * Every instance method acts on this manager, passing scene.getSceneId() where a key is
     * needed.
     */
    private final BannerManager manager;

    public BannerScene(Scene scene, BannerManager manager) {
        super(scene);
        this.manager = manager;
    }

    @Override
    public void addListener(BannerAdListener adListener) {
        manager.addPlacementListener(scene.getSceneId(), adListener);
    }

    @Override
    public void closeAd() {
        BannerInstance bannerInstance = manager.shownBanner;
        if (bannerInstance != null) {
            // As in BannerAd.closeAd: the shown banner gets the placement id, then the reference
            // is cleared.
            bannerInstance.setUnitId(manager.placement.getId());
            manager.shownBanner = null;
        }
    }

    @Override
    public AdManager getManager() {
        return manager;
    }

    @Override
    public View getBannerAd() {
        // Tag the manager with the current scene before handing out the view
        AdLoader loader = manager;
        // The id stays on the wrapper until another call overwrites it.
        loader.listenerWrapper.sceneId = scene.getSceneId();
        return manager.getBannerView();
    }

    @Override
    public boolean isReady() {
        // Logged on every call, ready or not, with the scene id formatted into ad_position_%s,
        // before AbstractScene decides readiness.
        AdEventTracker.logEvent(MediationUtil.getContext(), Utils.stringFormat("ad_position_%s", scene.getSceneId()));
        return super.isReady();
    }

    @Override
    public void removeListener(BannerAdListener adListener) {
        manager.removePlacementListener(scene.getSceneId(), adListener);
    }

    @Override
    public void setAdSize(AdSize value) {
        manager.setAdSize(value, 0);
    }

    @Override
    public void setAdSize(AdSize value, int dimension) {
        manager.setAdSize(value, dimension);
    }

    @Override
    public void setAutoUpdate(boolean isAutoUpdate) {
        BannerInstance bannerInstance = manager.shownBanner;
        if (bannerInstance != null) {
            bannerInstance.setAutoUpdate(manager.getActivity(), isAutoUpdate);
            // Only changes refreshDisabled when a banner is shown; the flag is the inverse of
            // isAutoUpdate.
            manager.refreshDisabled = !isAutoUpdate;
        }
    }

    @Override
    public void setContainerView(ViewGroup viewGroup) {
        AdLoader loader = manager;
        // Unlike BannerAd.setContainerView, this version also tags the listener wrapper with the
        // scene id before swapping containers.
        loader.listenerWrapper.sceneId = scene.getSceneId();
        ViewGroup currentView = manager.containerView;
        if (currentView != null) {
            currentView.removeAllViews();
        }
        manager.containerView = viewGroup;
    }

    @Override
    public void setListener(BannerAdListener adListener) {
        // Forwarded under this scene's id, so callers need not pass it.
        manager.setPlacementListener(scene.getSceneId(), adListener);
    }
}
