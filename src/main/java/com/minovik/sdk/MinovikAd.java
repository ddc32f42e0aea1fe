package com.minovik.sdk;

/**
 * A loaded ad as the app sees it: the scene it was shown for, its network and what it earns.
 */
public interface MinovikAd {

    String getSceneId();

    /**
     * The id the app's facades (NativeAd, BannerAd...) know the ad by: its scene.
     */
    String getPlacement();

    String getNetworkName();

    /**
     * Price per thousand impressions.
     */
    double getEcpm();

    /**
     * What one impression earns: the eCPM divided by 1000.
     */
    double getRevenue();
}
