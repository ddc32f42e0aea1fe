/*
 * Static, scene-id-keyed entry points for banner ads. Each method except the revenue ones fetches
 * the BannerManager from the MinovikManager singleton and forwards to it, so all state lives in
 * that manager. closeAd, setAutoUpdate and setContainerView write the manager's public fields
 * (shownBanner, refreshDisabled, containerView) directly instead of calling manager methods. The
 * revenue-listener methods skip the manager lookup and go straight to MinovikManager with the
 * scene id.
 */
package com.minovik.sdk.ad.banner;

import app.ad.model.AdManager;
import app.ad.model.MinovikManager;
import banner.BannerInstance;
import banner.BannerManager;

import android.view.View;
import android.view.ViewGroup;

import com.minovik.sdk.MinovikAdRevenueListener;

/**
 * Static facade keyed by scene id; every call resolves the manager through MinovikManager and silently
 * does nothing (or returns null/false) when no banner manager exists for that scene.
 */
@Deprecated
public class BannerAd {

    /**
     * The same scene id is used both to find the manager and as the listener key; nothing is
     * registered when the lookup fails.
     */
    public static void addListener(String sceneId, BannerAdListener adListener) {
        BannerManager bannerManager = MinovikManager.getInstance().getBannerManager(sceneId);
        if (bannerManager != null) {
            bannerManager.addPlacementListener(sceneId, adListener);
        }
    }

    public static void closeAd(String sceneId) {
        BannerManager bannerManager = MinovikManager.getInstance().getBannerManager(sceneId);
        if (bannerManager != null) {
            // Only a banner that is currently shown is affected; once shownBanner is cleared,
            // later closeAd and setAutoUpdate calls find no banner and do nothing.
            BannerInstance bannerInstance = bannerManager.shownBanner;
            if (bannerInstance != null) {
                bannerInstance.setUnitId(bannerManager.placement.getId());
                bannerManager.shownBanner = null;
            }
        }
    }

    public static void destroy(String sceneId) {
        // Typed as the AdManager supertype because only the inherited destroy is needed.
        AdManager bannerManager = MinovikManager.getInstance().getBannerManager(sceneId);
        if (bannerManager != null) {
            bannerManager.destroy();
        }
    }

    public static View getBannerAd(String sceneId) {
        BannerManager bannerManager = MinovikManager.getInstance().getBannerManager(sceneId);
        // Returns null both when the scene has no manager and whenever getBannerView itself yields
        // null.
        return bannerManager != null ? bannerManager.getBannerView() : null;
    }

    public static boolean isReady(String sceneId) {
        AdManager bannerManager = MinovikManager.getInstance().getBannerManager(sceneId);
        // Ready means the manager's pool is non-empty; a missing manager reports false rather than
        // throwing.
        return bannerManager != null ? !bannerManager.isPoolEmpty() : false;
    }

    public static boolean loadAd(String sceneId) {
        BannerManager bannerManager = MinovikManager.getInstance().getBannerManager(sceneId);
        if (bannerManager != null) {
            bannerManager.loadAds();
            // True only signals that a manager was found and loadAds was started, not that an ad
            // loaded.
            return true;
        }
        return false;
    }

    public static void removeListener(String sceneId, BannerAdListener adListener) {
        AdManager bannerManager = MinovikManager.getInstance().getBannerManager(sceneId);
        if (bannerManager != null) {
            bannerManager.removePlacementListener(sceneId, adListener);
        }
    }

    public static void setAdSize(String sceneId, AdSize adSize) {
        BannerManager bannerManager = MinovikManager.getInstance().getBannerManager(sceneId);
        if (bannerManager != null) {
            // Passing 0 makes this overload the same as setAdSize(sceneId, adSize, 0).
            bannerManager.setAdSize(adSize, 0);
        }
    }

    public static void setAdSize(String sceneId, AdSize adSize, int dimension) {
        BannerManager bannerManager = MinovikManager.getInstance().getBannerManager(sceneId);
        if (bannerManager != null) {
            bannerManager.setAdSize(adSize, dimension);
        }
    }

    public static void setAutoUpdate(String sceneId, boolean autoUpdate) {
        BannerManager bannerManager = MinovikManager.getInstance().getBannerManager(sceneId);
        if (bannerManager != null) {
            BannerInstance bannerInstance = bannerManager.shownBanner;
            if (bannerInstance != null) {
                bannerInstance.setAutoUpdate(bannerManager.getActivity(), autoUpdate);
                // Stored inverted: autoUpdate true gives refreshDisabled false. With no shown
                // banner, refreshDisabled keeps its old value.
                bannerManager.refreshDisabled = !autoUpdate;
            }
        }
    }

    public static void setContainerView(String sceneId, ViewGroup containerView) {
        BannerManager bannerManager = MinovikManager.getInstance().getBannerManager(sceneId);
        if (bannerManager != null) {
            ViewGroup currentView = bannerManager.containerView;
            if (currentView != null) {
                // The old container is emptied before it is replaced so the previously attached
                // views are removed from it; passing null still empties the old one.
                currentView.removeAllViews();
            }
            bannerManager.containerView = containerView;
        }
    }

    public static void setListener(String sceneId, BannerAdListener adListener) {
        AdManager bannerManager = MinovikManager.getInstance().getBannerManager(sceneId);
        if (bannerManager != null) {
            // Goes through the AdManager type, as destroy does, since setPlacementListener is
            // reachable there.
            bannerManager.setPlacementListener(sceneId, adListener);
        }
    }

    /**
     * Each revenue method delegates to a differently named MinovikManager method: add calls
     * removeRevenueListener, remove calls replaceRevenueListener, set calls addRevenueListener.
     */
    public static void addRevenueListener(String sceneId, MinovikAdRevenueListener revenueListener) {
        MinovikManager.getInstance().removeRevenueListener(sceneId, revenueListener);
    }

    public static void removeRevenueListener(String sceneId, MinovikAdRevenueListener revenueListener) {
        MinovikManager.getInstance().replaceRevenueListener(sceneId, revenueListener);
    }

    public static void setRevenueListener(String sceneId, MinovikAdRevenueListener revenueListener) {
        MinovikManager.getInstance().addRevenueListener(sceneId, revenueListener);
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private BannerAd() {
    }
}
