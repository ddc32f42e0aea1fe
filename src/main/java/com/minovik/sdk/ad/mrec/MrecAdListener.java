/*
 * Callbacks reported for MREC ad clicks, impressions, loads and load failures.
 */
package com.minovik.sdk.ad.mrec;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.utils.MinovikError;

public interface MrecAdListener extends AbstractAdListener {

    void onMrecAdClicked(MinovikAd ad);

    void onMrecAdImpression(MinovikAd ad);

    /**
     * The failure callback receives the scene id and an error instead of a MinovikAd.
     */
    void onMrecAdLoadFailed(String sceneId, MinovikError error);

    void onMrecAdLoaded(MinovikAd ad);
}
