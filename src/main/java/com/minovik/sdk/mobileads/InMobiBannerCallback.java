package com.minovik.sdk.mobileads;

/**
 * What an InMobi banner of a placement tells once shown: its impression and clicks.
 */
public interface InMobiBannerCallback {
    void onAdClick(String placementId);

    void onAdDisplayed(String placementId);
}
