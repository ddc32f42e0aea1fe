/*
 * Binds one configured scene to a NativeManager and forwards each native ad call to it, keying
 * listener calls by the scene's id. The layout setters write straight into every instance in the
 * manager's allAds list. getNativeAd and setContainerView first record the scene id on the
 * manager's listener wrapper. The static helpers look up proxies and id sets in the MinovikManager
 * singleton.
 */
package com.minovik.sdk.ad.nativead;

import app.ad.model.AdManager;
import app.ad.model.MinovikManager;
import ad.nativead.NativeInstance;
import ad.nativead.NativeManager;
import app.ads.report.AdEventTracker;

import android.view.ViewGroup;

import com.minovik.sdk.ad.AbstractScene;
import com.minovik.sdk.ad.SceneProxy;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.server.Scene;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.Utils;

import java.util.Collections;
import java.util.Set;

public class NativeScene extends AbstractScene implements NativeSceneProxy {
    private final NativeManager manager;

    public NativeScene(Scene scene, NativeManager manager) {
        super(scene);
        this.manager = manager;
    }

    @Override
    public void addListener(NativeAdListener listener) {
        manager.addPlacementListener(scene.getSceneId(), listener);
    }

    @Override
    public NativeAdInfo getNativeAd() {
        // The wrapper's sceneId is overwritten on every call, so it holds whichever scene called
        // last.
        manager.listenerWrapper.sceneId = this.scene.getSceneId();
        return manager.pollAdInfo();
    }

    @Override
    public void setAdIconVisible(boolean visible) {
        for (NativeInstance ad : manager.allAds) {
            ad.showAdIcon = visible;
        }
    }

    @Override
    public void setChoicePlacement(ChoicesPlacement placement) {
        for (NativeInstance ad : manager.allAds) {
            ad.choicesPlacement = placement;
        }
    }

    @Override
    public void setContainerView(ViewGroup container) {
        manager.listenerWrapper.sceneId = this.scene.getSceneId();
        ViewGroup containerView = manager.containerView;
        // Clears the previous container before the swap so that its old ad views are detached.
        // Passing the same container again therefore empties it too.
        if (null != containerView) {
            containerView.removeAllViews();
        }
        manager.containerView = container;
    }

    @Override
    public void setMaxNativeLayout(int maxNativeLayout) {
        for (NativeInstance ad : manager.allAds) {
            ad.maxNativeLayout = maxNativeLayout;
        }
    }

    @Override
    public void setMediaSize(int width, int height) {
        for (NativeInstance ad : manager.allAds) {
            ad.nativeWidth = width;
            ad.nativeHeight = height;
        }
    }

    @Override
    public AdManager getManager() {
        return manager;
    }

    @Override
    public boolean isReady() {
        // Each readiness check logs an event named after the scene, for example ad_position_home
        // for scene id home, and then defers to the base scene's check.
        AdEventTracker.logEvent(MediationUtil.getContext(), Utils.stringFormat("ad_position_%s", scene.getSceneId()));
        return super.isReady();
    }

    @Override
    public void registerNativeAdView(NativeAdView nativeAdView, NativeAdInfo nativeAdInfo) {
        manager.renderAd(nativeAdView, null);
    }

    @Override
    public void removeListener(NativeAdListener listener) {
        manager.removePlacementListener(scene.getSceneId(), listener);
    }

    @Override
    public void setListener(NativeAdListener listener) {
        manager.setPlacementListener(scene.getSceneId(), listener);
    }

    public static NativeSceneProxy obtain(String sceneId) {
        MinovikManager manager = MinovikManager.getInstance();
        SceneProxy proxy = manager.sceneProxies.get(sceneId);
        // When no proxy is registered under this id, or the proxy is of another ad type, the check
        // fails. The error is logged and the inherited empty object is returned.
        if (proxy instanceof NativeSceneProxy) {
            return (NativeSceneProxy) proxy;
        }
        AdLog.LogE("obtain error no sceneId =" + sceneId);
        return (NativeSceneProxy) empty;
    }

    public static Set<String> obtainSceneIds() {
        MinovikManager manager = MinovikManager.getInstance();
        // Returns a read-only view of the manager's clickedAdIds, so later changes to that set
        // show through.
        return Collections.unmodifiableSet(manager.clickedAdIds);
    }
}
