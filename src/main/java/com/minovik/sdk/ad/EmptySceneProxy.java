/*
 * Implements every format's scene interface with empty bodies, so a lookup that finds no matching
 * scene can hand back one object whatever format the caller asked for. getManager returns null,
 * and isReady and canShow return false, so callers that check readiness never reach a show.
 * Getters return null, and the listener, size and layout setters drop their arguments.
 * AbstractScene keeps one shared instance for failed lookups, and SplashScene.obtain returns it.
 */
package com.minovik.sdk.ad;

import android.view.View;
import android.view.ViewGroup;

import app.ad.model.AdManager;

import com.minovik.sdk.ad.banner.AdSize;
import com.minovik.sdk.ad.banner.BannerAdListener;
import com.minovik.sdk.ad.banner.BannerSceneProxy;
import com.minovik.sdk.ad.interstitial.InterstitialAdListener;
import com.minovik.sdk.ad.interstitial.InterstitialSceneProxy;
import com.minovik.sdk.ad.mrec.MrecAdListener;
import com.minovik.sdk.ad.mrec.MrecSceneProxy;
import com.minovik.sdk.ad.nativead.ChoicesPlacement;
import com.minovik.sdk.ad.nativead.NativeAdInfo;
import com.minovik.sdk.ad.nativead.NativeAdListener;
import com.minovik.sdk.ad.nativead.NativeAdView;
import com.minovik.sdk.ad.nativead.NativeSceneProxy;
import com.minovik.sdk.ad.reward.RewardAdListener;
import com.minovik.sdk.ad.reward.RewardSceneProxy;
import com.minovik.sdk.ad.rewardinterstitial.RewardInterstitialAdListener;
import com.minovik.sdk.ad.rewardinterstitial.RewardInterstitialSceneProxy;
import com.minovik.sdk.ad.splash.SplashAdListener;
import com.minovik.sdk.ad.splash.SplashSceneProxy;
import com.minovik.sdk.server.Scene;

/**
 * Stands for a scene that is closed, unknown or of a type without manager: never ready, shows
 * nothing, keeps no listener.
 */
public class EmptySceneProxy extends AbstractScene implements BannerSceneProxy, InterstitialSceneProxy,
        MrecSceneProxy, NativeSceneProxy, RewardSceneProxy, RewardInterstitialSceneProxy, SplashSceneProxy {

    /**
     * A Scene is built with only its id set, because AbstractScene needs one.
     */
    public EmptySceneProxy(String sceneId) {
        super(sceneOf(sceneId));
    }

    private static Scene sceneOf(String sceneId) {
        Scene scene = new Scene();
        scene.setSceneId(sceneId);
        return scene;
    }

    @Override
    public AdManager getManager() {
        return null;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean canShow() {
        return false;
    }

    /**
     * Both show overloads do nothing and report nothing: no failure callback fires, since no
     * listener is kept.
     */
    @Override
    public void showAd() {
    }

    @Override
    public void showAd(ViewGroup container) {
    }

    @Override
    public void closeAd() {
    }

    @Override
    public void setAutoUpdate(boolean isAutoUpdate) {
    }

    @Override
    public void setContainerView(ViewGroup viewGroup) {
    }

    /**
     * The getters return null, so a caller placing the banner, mrec or native ad into a layout
     * must check before adding it.
     */
    @Override
    public View getBannerAd() {
        return null;
    }

    @Override
    public View getMrecAd() {
        return null;
    }

    @Override
    public NativeAdInfo getNativeAd() {
        return null;
    }

    /**
     * Size, icon, choices, layout and media settings are discarded, so setting them here has no
     * later effect.
     */
    @Override
    public void setAdSize(AdSize value) {
    }

    @Override
    public void setAdSize(AdSize value, int dimension) {
    }

    @Override
    public void setAdIconVisible(boolean visible) {
    }

    @Override
    public void setChoicePlacement(ChoicesPlacement placement) {
    }

    @Override
    public void setMaxNativeLayout(int maxNativeLayout) {
    }

    @Override
    public void setMediaSize(int width, int height) {
    }

    @Override
    public void registerNativeAdView(NativeAdView nativeAdView, NativeAdInfo nativeAdInfo) {
    }

    /**
     * Listener calls for all seven formats are dropped, so a listener given here is not kept and
     * never fires.
     */
    @Override
    public void addListener(BannerAdListener listener) {
    }

    @Override
    public void removeListener(BannerAdListener listener) {
    }

    @Override
    public void setListener(BannerAdListener listener) {
    }

    @Override
    public void addListener(InterstitialAdListener listener) {
    }

    @Override
    public void removeListener(InterstitialAdListener listener) {
    }

    @Override
    public void setListener(InterstitialAdListener listener) {
    }

    @Override
    public void addListener(MrecAdListener listener) {
    }

    @Override
    public void removeListener(MrecAdListener listener) {
    }

    @Override
    public void setListener(MrecAdListener listener) {
    }

    @Override
    public void addListener(NativeAdListener listener) {
    }

    @Override
    public void removeListener(NativeAdListener listener) {
    }

    @Override
    public void setListener(NativeAdListener listener) {
    }

    @Override
    public void addListener(RewardAdListener listener) {
    }

    @Override
    public void removeListener(RewardAdListener listener) {
    }

    @Override
    public void setListener(RewardAdListener listener) {
    }

    @Override
    public void addListener(RewardInterstitialAdListener listener) {
    }

    @Override
    public void removeListener(RewardInterstitialAdListener listener) {
    }

    @Override
    public void setListener(RewardInterstitialAdListener listener) {
    }

    @Override
    public void addListener(SplashAdListener listener) {
    }

    @Override
    public void removeListener(SplashAdListener listener) {
    }

    @Override
    public void setListener(SplashAdListener listener) {
    }
}
