/*
 * Callbacks across a splash's life: the load result, the show or its failure, click, countdown
 * ticks with the milliseconds left, and dismissal. A load failure names the scene instead of an
 * ad.
 */
package com.minovik.sdk.ad.splash;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.utils.MinovikError;

public interface SplashAdListener extends AbstractAdListener {
    void onSplashAdLoaded(MinovikAd ad);

    void onSplashAdFailed(String sceneId, MinovikError error);

    void onSplashAdShowed(MinovikAd ad);

    void onSplashAdShowFailed(MinovikAd ad, MinovikError error);

    void onSplashAdClicked(MinovikAd ad);

    void onSplashAdTick(MinovikAd ad, long millisUntilFinished);

    void onSplashAdDismissed(MinovikAd ad);
}
