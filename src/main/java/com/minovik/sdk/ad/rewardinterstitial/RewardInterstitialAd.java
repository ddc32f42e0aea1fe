package com.minovik.sdk.ad.rewardinterstitial;

import app.ad.model.AdManager;
import app.ad.model.MinovikManager;
import app.instance.rewardinterstitial.RewardedInterstitialManager;

import com.minovik.sdk.MinovikAdRevenueListener;

/**
 * Static, placement-id based entry point for rewarded interstitials. An unknown placement makes
 * each call a no-op or return false.
 */
@Deprecated
public class RewardInterstitialAd {

    /**
     * Adds a RewardInterstitialAdListener for the placement id.
     */
    public static void addListener(String placementId, RewardInterstitialAdListener listener) {
        AdManager manager = MinovikManager.getInstance().getRewardedInterstitialManager(placementId);
        if (null != manager) {
            manager.addPlacementListener(placementId, listener);
        }
    }

    /**
     * Returns whether the ad of the placement is ready and can be shown.
     */
    public static boolean canShow(String placementId) {
        // tryLoadAd must succeed before the manager is fetched. The manager is then used without a
        // null check, so this relies on tryLoadAd returning true only for placements that have a
        // manager.
        MinovikManager manager = MinovikManager.getInstance();
        if (manager.tryLoadAd(placementId)) {
            RewardedInterstitialManager itManager = manager.getRewardedInterstitialManager(placementId);
            return itManager.canLoad();
        }
        return false;
    }

    /**
     * Destroys the ad instances for a placement id.
     *
     * @param placementId Placement id
     */
    public static void destroy(String placementId) {
        AdManager manager = MinovikManager.getInstance().getRewardedInterstitialManager(placementId);
        if (null != manager) {
            manager.destroy();
        }
    }

    /**
     * Returns true if ad is available.
     *
     * @param placementId Placement id
     * @return boolean indicating if ad is ready
     */
    public static boolean isReady(String placementId) {
        // Readiness is whatever tryLoadAd reports for this placement.
        return MinovikManager.getInstance().tryLoadAd(placementId);
    }

    /**
     * Preloads an ad for the Ad Unit.
     *
     * @param placementId Placement id
     * @return Returns whether the call was successful and the Ad Unit has been initialized or not.
     * This does not indicate if there were load issues.
     */
    public static boolean loadAd(String placementId) {
        // True only means a manager exists and loading began. It does not mean an ad has loaded.
        RewardedInterstitialManager manager = MinovikManager.getInstance().getRewardedInterstitialManager(placementId);
        if (null != manager) {
            manager.loadAds();
            return true;
        }
        return false;
    }

    /**
     * Removes the RewardInterstitialAdListener for the placement id.
     *
     * @param placementId Placement id
     * @param listener    {@link RewardInterstitialAdListener}
     */
    public static void removeListener(String placementId, RewardInterstitialAdListener listener) {
        AdManager manager = MinovikManager.getInstance().getRewardedInterstitialManager(placementId);
        if (null != manager) {
            manager.removePlacementListener(placementId, listener);
        }
    }

    /**
     * Sets the RewardInterstitialAdListener for the placement id.
     *
     * @param placementId Placement id
     * @param listener    {@link RewardInterstitialAdListener}
     */
    public static void setListener(String placementId, RewardInterstitialAdListener listener) {
        AdManager manager = MinovikManager.getInstance().getRewardedInterstitialManager(placementId);
        if (null != manager) {
            manager.setPlacementListener(placementId, listener);
        }
    }

    /**
     * Shows a reward interstitial ad.
     *
     * @param placementId Placement id
     */
    public static void showAd(String placementId) {
        // Shows the next ad held by the manager. Unknown placements are ignored.
        RewardedInterstitialManager manager = MinovikManager.getInstance().getRewardedInterstitialManager(placementId);
        if (null != manager) {
            manager.showNextAd();
        }
    }


    /**
     * Static utility class, so it has no instances.
     */
    private RewardInterstitialAd() {
    }

    /**
     * Adds a revenue listener to receive ad revenue callbacks.
     */
    public static void addRevenueListener(String placementId, MinovikAdRevenueListener listener) {
        MinovikManager.getInstance().removeRevenueListener(placementId, listener);
    }

    /**
     * Removes a revenue listener.
     */
    public static void removeRevenueListener(String placementId, MinovikAdRevenueListener listener) {
        MinovikManager.getInstance().replaceRevenueListener(placementId, listener);
    }

    /**
     * Sets a revenue listener to listen to ad revenue callbacks.
     */
    public static void setRevenueListener(String placementId, MinovikAdRevenueListener listener) {
        MinovikManager.getInstance().addRevenueListener(placementId, listener);
    }
}
