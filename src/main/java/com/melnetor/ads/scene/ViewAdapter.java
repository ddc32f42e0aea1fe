/*
 * Forwards the ad SDK's banner and MREC callbacks to one MinovikAdAdapter under a fixed scene id,
 * so both view formats report through the same adapter calls. Each banner callback and its MREC
 * twin are handled alike, going through the same helper or adapter method.
 */
package com.melnetor.ads.scene;

import com.melnetor.ads.minovik.MinovikAdAdapter;
import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.banner.BannerAdListener;
import com.minovik.sdk.ad.mrec.MrecAdListener;
import com.minovik.sdk.utils.MinovikError;

/**
 * Tells a MinovikAdAdapter about an ad shown in the app's own view (banner or MREC): loaded is
 * onAdEvent with the scene, shown onAdShown, clicked onAdDismissed, failed onAdLoadFailed.
 */
class ViewAdapter implements BannerAdListener, MrecAdListener {
    private final MinovikAdAdapter adapter;
    /**
     * The scene the adapter is told of for loads and failures; the sceneId argument that the
     * failure callbacks receive is not used.
     */
    private final String sceneId;

    ViewAdapter(String sceneId, MinovikAdAdapter adapter) {
        this.sceneId = sceneId;
        this.adapter = adapter;
    }

    private void loaded(MinovikAd ad) {
        adapter.onAdEvent(ad, sceneId);
    }

    private void failed(MinovikError error) {
        adapter.onAdLoadFailed(sceneId, error);
    }

    @Override
    public void onBannerAdLoaded(MinovikAd ad) {
        loaded(ad);
    }

    @Override
    public void onBannerAdLoadFailed(String sceneId, MinovikError error) {
        failed(error);
    }

    @Override
    public void onBannerAdImpression(MinovikAd ad) {
        adapter.onAdShown(ad);
    }

    @Override
    public void onBannerAdClicked(MinovikAd ad) {
        // A click is reported as onAdDismissed; there is no separate click call on the adapter.
        adapter.onAdDismissed(ad);
    }

    @Override
    public void onMrecAdLoaded(MinovikAd ad) {
        loaded(ad);
    }

    @Override
    public void onMrecAdLoadFailed(String sceneId, MinovikError error) {
        failed(error);
    }

    @Override
    public void onMrecAdImpression(MinovikAd ad) {
        adapter.onAdShown(ad);
    }

    @Override
    public void onMrecAdClicked(MinovikAd ad) {
        adapter.onAdDismissed(ad);
    }
}
