/*
 * Binds one configured scene to a RewardedInterstitialManager and forwards listener calls keyed by
 * the scene id. showAd records the scene id on the manager's listener wrapper and then shows the
 * next ad. canShow requires both the base scene's readiness and the manager's canLoad. The static
 * helpers resolve proxies through the MinovikManager singleton.
 */
package com.minovik.sdk.ad.rewardinterstitial;

import app.ad.model.AdManager;
import app.ad.model.MinovikManager;
import app.instance.rewardinterstitial.RewardedInterstitialManager;
import app.ads.report.AdEventTracker;

import com.minovik.sdk.ad.AbstractScene;
import com.minovik.sdk.ad.SceneProxy;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.server.Scene;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.Utils;

import java.util.Collections;
import java.util.Set;

public class RewardInterstitialScene extends AbstractScene implements RewardInterstitialSceneProxy {
    private final RewardedInterstitialManager manager;

    public RewardInterstitialScene(Scene scene, RewardedInterstitialManager manager) {
        super(scene);
        this.manager = manager;
    }

    @Override
    public void addListener(RewardInterstitialAdListener listener) {
        manager.addPlacementListener(scene.getSceneId(), listener);
    }

    @Override
    public boolean canShow() {
        // For example, scene id bonus logs the event ad_position_bonus. Logging happens before the
        // readiness check, so it occurs even when the result is false.
        AdEventTracker.logEvent(MediationUtil.getContext(), Utils.stringFormat("ad_position_%s", scene.getSceneId()));
        if (isReady()) {
            // Because of short-circuiting, canLoad is consulted only once isReady() is true.
            return manager.canLoad();
        }
        return false;
    }

    @Override
    public AdManager getManager() {
        return manager;
    }

    @Override
    public void removeListener(RewardInterstitialAdListener listener) {
        manager.removePlacementListener(scene.getSceneId(), listener);
    }

    @Override
    public void setListener(RewardInterstitialAdListener listener) {
        manager.setPlacementListener(scene.getSceneId(), listener);
    }

    @Override
    public void showAd() {
        // Written before showNextAd so that the wrapper carries this scene's id during the show.
        manager.listenerWrapper.sceneId = this.scene.getSceneId();
        manager.showNextAd();
    }

    public static RewardInterstitialSceneProxy obtain(String sceneId) {
        MinovikManager manager = MinovikManager.getInstance();
        SceneProxy proxy = manager.sceneProxies.get(sceneId);
        // Any other proxy type under this id, or no proxy at all, falls through to the error log
        // and the inherited empty object.
        if (proxy instanceof RewardInterstitialSceneProxy) {
            return (RewardInterstitialSceneProxy) proxy;
        }
        AdLog.LogE("obtain error no sceneId =" + sceneId);
        return (RewardInterstitialSceneProxy) empty;
    }

    public static Set<String> obtainSceneIds() {
        MinovikManager manager = MinovikManager.getInstance();
        // Unlike the reward scene, this view is over enabledSceneIds, and changes to that set show
        // through.
        return Collections.unmodifiableSet(manager.enabledSceneIds);
    }
}
