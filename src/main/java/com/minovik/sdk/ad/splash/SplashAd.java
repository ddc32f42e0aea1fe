/*
 * Static facade for splash ads that forwards every call to the MinovikManager singleton and keeps no
 * state. Each method has a placement-ID form and a no-argument form. The no-argument form reads
 * the default splash placement from the same manager instance at call time. It offers show checks,
 * loading, readiness, listeners, showing and destroying. The listener setter here is named
 * setSplashAdListener rather than setListener.
 */
package com.minovik.sdk.ad.splash;

import app.ad.model.MinovikManager;

import com.minovik.sdk.MinovikAdRevenueListener;

import java.util.List;

/**
 * SplashAd Management Class
 * <p>
 * Calls without a placement ID use the default splash placement.
 */

public class SplashAd {

    /**
     * Can Show
     *
     * @return true: Can be displayed
     */
    public static boolean canShow() {
        // canShowSplash and isSplashReady are distinct manager queries, and this method asks only
        // the first.
        MinovikManager instance = MinovikManager.getInstance();
        return instance.canShowSplash(instance.getSplashPlacement());
    }

    /**
     * @param adUnitId Placement
     * @return true: Can be displayed
     */
    public static boolean canShow(String adUnitId) {
        return MinovikManager.getInstance().canShowSplash(adUnitId);
    }

    /**
     * Destroy the current ad.
     */
    public static void destroy() {
        MinovikManager instance = MinovikManager.getInstance();
        instance.destroySplash(instance.getSplashPlacement());
    }

    /**
     * Destroy the ad for the placement.
     *
     * @param adUnitId Ad placement ID
     */
    public static void destroy(String adUnitId) {
        MinovikManager.getInstance().destroySplash(adUnitId);
    }

    /**
     * Get all placement IDs.
     *
     * @return List
     */
    public static List<String> getPlacementIds() {
        // Returns the manager's splashPlacements field itself, so callers see the same list
        // object, not a copy taken here.
        return MinovikManager.getInstance().splashPlacements;
    }

    /**
     * Can get the Ready status for the ad.
     *
     * @return true: Ready
     */
    public static boolean isReady() {
        MinovikManager instance = MinovikManager.getInstance();
        return instance.isSplashReady(instance.getSplashPlacement());
    }

    /**
     * Can get the Ready status for the placement's ad.
     *
     * @param adUnitId Ad placement ID
     * @return true: Ready
     */
    public static boolean isReady(String adUnitId) {
        return MinovikManager.getInstance().isSplashReady(adUnitId);
    }

    /**
     * Preload the ad.
     */
    public static void loadAd() {
        MinovikManager instance = MinovikManager.getInstance();
        // Loads only for the current default placement; a different placement needs
        // loadAd(adUnitId).
        instance.preloadSplash(instance.getSplashPlacement());
    }

    /**
     * Preload the ad for the placement.
     *
     * @param adUnitId Ad placement ID
     */
    public static void loadAd(String adUnitId) {
        MinovikManager.getInstance().preloadSplash(adUnitId);
    }

    /**
     * Set up a revenue listener
     */
    public static void setRevenueListener(MinovikAdRevenueListener adRevenueListener) {
        MinovikManager instance = MinovikManager.getInstance();
        instance.setSplashRevenueListener(instance.getSplashPlacement(), adRevenueListener);
    }

    /**
     * Set up a revenue listener for the placement
     */
    public static void setRevenueListener(String adUnitId, MinovikAdRevenueListener adRevenueListener) {
        MinovikManager.getInstance().setSplashRevenueListener(adUnitId, adRevenueListener);
    }

    /**
     * Set up a listener.
     *
     * @param listener listener
     */
    public static void setSplashAdListener(SplashAdListener listener) {
        // Binds the listener to the default splash placement as resolved now; a listener for
        // another placement must use the ID overload.
        MinovikManager instance = MinovikManager.getInstance();
        instance.setSplashListener(instance.getSplashPlacement(), listener);
    }

    /**
     * Set up a listener for the placement.
     *
     * @param adUnitId Ad placement ID
     * @param listener listener
     */
    public static void setSplashAdListener(String adUnitId, SplashAdListener listener) {
        MinovikManager.getInstance().setSplashListener(adUnitId, listener);
    }

    /**
     * Display the ad.
     */
    public static void showAd() {
        MinovikManager instance = MinovikManager.getInstance();
        // Shows without checking isReady or canShow here; any such guard is up to the caller or
        // MinovikManager.
        instance.showSplash(instance.getSplashPlacement());
    }

    /**
     * Display the ad for the placement.
     *
     * @param adUnitId Ad placement ID
     */
    public static void showAd(String adUnitId) {
        MinovikManager.getInstance().showSplash(adUnitId);
    }

}
