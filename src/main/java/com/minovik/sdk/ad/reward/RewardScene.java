/*
 * Binds one configured scene to a RewardAdManager and forwards listener calls keyed by the scene
 * id. Before showing, it tags the manager's listener wrapper with that id. The static helpers look
 * up a scene's proxy or an id set in the MinovikManager singleton.
 */
package com.minovik.sdk.ad.reward;

import app.ad.model.AdManager;
import app.ad.model.MinovikManager;
import app.rewarded.RewardAdManager;
import app.ads.report.AdEventTracker;

import com.minovik.sdk.ad.AbstractScene;
import com.minovik.sdk.ad.SceneProxy;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.server.Scene;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.Utils;

import java.util.Collections;
import java.util.Set;

public class RewardScene extends AbstractScene implements RewardSceneProxy {
    private final RewardAdManager manager;

    public RewardScene(Scene scene, RewardAdManager manager) {
        super(scene);
        this.manager = manager;
    }

    @Override
    public void addListener(RewardAdListener listener) {
        manager.addPlacementListener(scene.getSceneId(), listener);
    }

    @Override
    public boolean canShow() {
        AdEventTracker.logEvent(MediationUtil.getContext(), Utils.stringFormat("ad_position_%s", scene.getSceneId()));
        // Returns true only when the base scene is ready and the manager can load. When the scene
        // is not ready, canLoad is never called, but the ad_position_ event above is still logged.
        if (isReady()) {
            return manager.canLoad();
        }
        return false;
    }

    @Override
    public AdManager getManager() {
        return manager;
    }

    @Override
    public void removeListener(RewardAdListener listener) {
        manager.removePlacementListener(scene.getSceneId(), listener);
    }

    @Override
    public void setListener(RewardAdListener listener) {
        manager.setPlacementListener(scene.getSceneId(), listener);
    }

    @Override
    public void showAd() {
        // The id is written before showAds so that it is already in place during the show call.
        manager.listenerWrapper.sceneId = this.scene.getSceneId();
        manager.showAds();
    }

    public static RewardSceneProxy obtain(String sceneId) {
        MinovikManager manager = MinovikManager.getInstance();
        SceneProxy proxy = manager.sceneProxies.get(sceneId);
        if (proxy instanceof RewardSceneProxy) {
            return (RewardSceneProxy) proxy;
        }
        AdLog.LogE("obtain error no sceneId =" + sceneId);
        // Reached when no proxy is registered for the id or the proxy is of another ad type. The
        // error is logged and the inherited empty object is returned.
        return (RewardSceneProxy) empty;
    }

    public static Set<String> obtainSceneIds() {
        MinovikManager manager = MinovikManager.getInstance();
        // Returns a read-only view of the manager's shownPlacementIds.
        return Collections.unmodifiableSet(manager.shownPlacementIds);
    }
}
