/*
 * Controls for an interstitial scene: listeners, and canShow to check before calling showAd, which
 * takes no container.
 */
package com.minovik.sdk.ad.interstitial;

import com.minovik.sdk.ad.SceneProxy;

public interface InterstitialSceneProxy extends SceneProxy {
    void addListener(InterstitialAdListener listener);

    void removeListener(InterstitialAdListener listener);

    void setListener(InterstitialAdListener listener);

    boolean canShow();

    void showAd();
}
