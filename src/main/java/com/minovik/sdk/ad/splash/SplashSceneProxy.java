package com.minovik.sdk.ad.splash;

import android.view.ViewGroup;

import com.minovik.sdk.ad.SceneProxy;

public interface SplashSceneProxy extends SceneProxy {
    void addListener(SplashAdListener listener);

    void removeListener(SplashAdListener listener);

    void setListener(SplashAdListener listener);

    boolean canShow();

    /**
     * A view splash goes into the container; a native one opens NativeSplashActivity.
     */
    void showAd(ViewGroup container);
}
