/*
 * Static facade for rewarded ads that forwards each call to the MinovikManager singleton and holds no
 * state. Every operation has a placement-ID form and a no-argument form. The no-argument form
 * resolves the default reward placement from the same manager instance at call time. Besides
 * loading, readiness and listeners, it offers canShow and showAd. The class itself enforces no
 * order among these calls, leaving that to MinovikManager.
 */
package com.minovik.sdk.ad.reward;

import app.ad.model.MinovikManager;

import com.minovik.sdk.MinovikAdRevenueListener;

import java.util.List;

/**
 * RewardAd Management Class
 * <p>
 * Calls without a placement ID use the default reward placement.
 */
public class RewardAd {


    /**
     * Private so rewarded ads are driven only through the static methods.
     */
    private RewardAd() {

    }

    /**
     * Can Show
     *
     * @return true: Can be displayed
     */
    public static boolean canShow() {
        // canShowReward is a separate manager query from isRewardReady, and this class never
        // combines the two; a caller wanting both conditions must check each.
        MinovikManager instance = MinovikManager.getInstance();
        return instance.canShowReward(instance.getRewardPlacement());
    }

    /**
     * @param adUnitId Placement
     * @return true: Can be displayed
     */
    public static boolean canShow(String adUnitId) {
        return MinovikManager.getInstance().canShowReward(adUnitId);
    }

    /**
     * Destroy the current ad.
     */
    public static void destroy() {
        MinovikManager instance = MinovikManager.getInstance();
        instance.destroyReward(instance.getRewardPlacement());
    }

    /**
     * Destroy the ad for the placement.
     *
     * @param adUnitId Ad placement ID
     */
    public static void destroy(String adUnitId) {
        MinovikManager.getInstance().destroyReward(adUnitId);
    }

    /**
     * Get all placement IDs.
     *
     * @return List
     */
    public static List<String> getPlacementIds() {
        // Hands back the manager's rewardPlacements field directly, not a copy made here.
        return MinovikManager.getInstance().rewardPlacements;
    }

    /**
     * Can get the Ready status for the ad.
     *
     * @return true: Ready
     */
    public static boolean isReady() {
        MinovikManager instance = MinovikManager.getInstance();
        return instance.isRewardReady(instance.getRewardPlacement());
    }

    /**
     * Can get the Ready status for the placement's ad.
     *
     * @param adUnitId Ad placement ID
     * @return true: Ready
     */
    public static boolean isReady(String adUnitId) {
        return MinovikManager.getInstance().isRewardReady(adUnitId);
    }

    /**
     * Preload the ad.
     */
    public static void loadAd() {
        MinovikManager instance = MinovikManager.getInstance();
        // Preload targets whichever placement is the default right now; if the default changes
        // before showAd, that show goes to the new placement instead.
        instance.preloadReward(instance.getRewardPlacement());
    }

    /**
     * Preload the ad for the placement.
     *
     * @param adUnitId Ad placement ID
     */
    public static void loadAd(String adUnitId) {
        MinovikManager.getInstance().preloadReward(adUnitId);
    }

    /**
     * Set up a listener.
     *
     * @param listener listener
     */
    public static void setListener(RewardAdListener listener) {
        // The listener is bound to one placement only, the default at call time; setting it again
        // for the same placement goes to setRewardListener, which decides whether it replaces the
        // old one.
        MinovikManager instance = MinovikManager.getInstance();
        instance.setRewardListener(instance.getRewardPlacement(), listener);
    }

    /**
     * Set up a listener for the placement.
     *
     * @param adUnitId Ad placement ID
     * @param listener listener
     */
    public static void setListener(String adUnitId, RewardAdListener listener) {
        MinovikManager.getInstance().setRewardListener(adUnitId, listener);
    }

    /**
     * Set up a revenue listener
     */
    public static void setRevenueListener(MinovikAdRevenueListener adRevenueListener) {
        MinovikManager instance = MinovikManager.getInstance();
        instance.setRewardRevenueListener(instance.getRewardPlacement(), adRevenueListener);
    }

    /**
     * Set up a revenue listener for the placement
     */
    public static void setRevenueListener(String adUnitId, MinovikAdRevenueListener adRevenueListener) {
        MinovikManager.getInstance().setRewardRevenueListener(adUnitId, adRevenueListener);
    }

    /**
     * Display the ad.
     */
    public static void showAd() {
        // No readiness or canShow check happens here before showReward; the caller chooses whether
        // to consult those first.
        MinovikManager instance = MinovikManager.getInstance();
        instance.showReward(instance.getRewardPlacement());
    }

    /**
     * Display the ad for the placement.
     *
     * @param adUnitId Ad placement ID
     */
    public static void showAd(String adUnitId) {
        MinovikManager.getInstance().showReward(adUnitId);
    }
}
