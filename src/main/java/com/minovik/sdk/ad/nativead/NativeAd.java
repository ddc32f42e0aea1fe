package com.minovik.sdk.ad.nativead;

import app.ad.model.AdManager;
import app.ad.model.MinovikManager;
import app.ad.model.MediationAd;
import ad.nativead.NativeInstance;
import ad.nativead.NativeManager;

import android.view.ViewGroup;

import com.minovik.sdk.MinovikAdRevenueListener;

/**
 * Static, placement-id based entry point for native ads. Every method first looks up the
 * placement's manager. If there is none, the call does nothing, or returns false or null.
 */
@Deprecated
public class NativeAd {

    /**
     * Adds a NativeAdListener for the placement id.
     *
     * @param placementId Placement id
     * @param listener    {@link NativeAdListener}
     */
    public static void addListener(String placementId, NativeAdListener listener) {
        // An unknown placement id gives no manager, so the listener is not registered.
        NativeManager adManager = MinovikManager.getInstance().getNativeManager(placementId);
        if (null != adManager) {
            adManager.addPlacementListener(placementId, listener);
        }
    }

    /**
     * Commands the placement instance to close the ad.
     */
    public static void closeAd(String placementId) {
        // Only acts when a manager exists and it currently holds an instance.
        NativeManager manager = MinovikManager.getInstance().getNativeManager(placementId);
        if (null != manager) {
            NativeInstance ad = manager.shownNative;
            if (null != ad) {
                ad.setUnitId(manager.placement.getId());
                // Clearing currentInstance detaches the shown instance, so a later close on this
                // placement finds nothing to close.
                manager.shownNative = null;
            }
        }
    }

    /**
     * Destroys the ad instances for a placement id.
     *
     * @param placementId Placement id
     */
    public static void destroy(String placementId) {
        NativeManager manager = MinovikManager.getInstance().getNativeManager(placementId);
        if (null != manager) {
            manager.destroy();
        }
    }

    /**
     * Takes the next ad info from the manager's pool. Returns null when the placement has no
     * manager.
     */
    public static NativeAdInfo getNativeAd(String placementId) {
        NativeManager manager = MinovikManager.getInstance().getNativeManager(placementId);
        if (null != manager) {
            return manager.pollAdInfo();
        }
        return null;
    }

    /**
     * Returns true if ad is available.
     *
     * @param placementId Placement id
     * @return boolean indicating if ad is ready
     */
    public static boolean isReady(String placementId) {
        // Readiness means the manager's pool holds at least one ad. An unknown placement always
        // reports false.
        NativeManager adManager = MinovikManager.getInstance().getNativeManager(placementId);
        if (null != adManager) {
            return !adManager.isPoolEmpty();
        }
        return false;
    }

    /**
     * Preloads an ad for the Ad Unit.
     *
     * @param placementId Placement id
     * @return Returns whether the call was successful and the Ad Unit has been initialized or not.
     * This does not indicate if there were load issues.
     */
    public static boolean loadAd(String placementId) {
        // A true result only means a manager was found and loadAds was started. Load failures are
        // not reflected here.
        NativeManager manager = MinovikManager.getInstance().getNativeManager(placementId);
        if (null != manager) {
            manager.loadAds();
            return true;
        }
        return false;
    }

    /**
     * Register a native ad view.
     */
    public static void registerNativeAdView(String placementId, NativeAdView containerView, NativeAdInfo info) {
        NativeManager manager = MinovikManager.getInstance().getNativeManager(placementId);
        if (null != manager) {
            manager.renderAd(containerView, null);
        }
    }

    /**
     * Removes the NativeAdListener for the placement id.
     */
    public static void removeListener(String placementId, NativeAdListener listener) {
        NativeManager adManager = MinovikManager.getInstance().getNativeManager(placementId);
        if (null != adManager) {
            adManager.removePlacementListener(placementId, listener);
        }
    }

    /**
     * Sets if a native ad should show native ad icon.
     */
    public static void setAdIconVisible(String placementId, boolean visible) {
        NativeManager adManager = MinovikManager.getInstance().getNativeManager(placementId);
        if (null != adManager) {
            // Only instances already in allAds get the new value.
            for (MediationAd ad : adManager.allAds) {
                // The cast assumes every entry in a native manager's allAds is a NativeInstance.
                // Any other type throws ClassCastException.
                NativeInstance instance = (NativeInstance) ad;
                instance.showAdIcon = visible;
            }
        }
    }

    /**
     * Set AdChoice placement
     */
    public static void setChoicePlacement(String placementId, ChoicesPlacement placement) {
        NativeManager adManager = MinovikManager.getInstance().getNativeManager(placementId);
        if (null != adManager) {
            // Same rule as the icon setting: only current instances in allAds are updated, and
            // each entry must be a NativeInstance.
            for (MediationAd ad : adManager.allAds) {
                NativeInstance instance = (NativeInstance) ad;
                instance.choicesPlacement = placement;
            }
        }
    }

    /**
     * Sets the container view for adnetwork native ads.
     *
     * @param placementId   Placement id
     * @param container {@link ViewGroup}
     */
    public static void setContainerView(String placementId, ViewGroup container) {
        NativeManager manager = MinovikManager.getInstance().getNativeManager(placementId);
        if (null != manager) {
            // Views in the previous container are cleared before it is replaced, so old ad views
            // do not stay attached to a container the manager no longer tracks.
            ViewGroup containerView = manager.containerView;
            if (null != containerView) {
                containerView.removeAllViews();
            }
            // A null container is accepted and simply clears the reference.
            manager.containerView = container;
        }
    }

    /**
     * Sets the NativeAdListener for the placement id.
     *
     * @param placementId Placement id
     * @param listener    {@link NativeAdListener}
     */
    public static void setListener(String placementId, NativeAdListener listener) {
        NativeManager adManager = MinovikManager.getInstance().getNativeManager(placementId);
        if (null != adManager) {
            adManager.setPlacementListener(placementId, listener);
        }
    }

    /**
     * Sets the max layout for native ads.
     */
    public static void setMaxNativeLayout(String placementId, int maxNativeLayout) {
        NativeManager adManager = MinovikManager.getInstance().getNativeManager(placementId);
        if (null != adManager) {
            // Sets the layout value on each current instance. The value is not checked.
            for (MediationAd ad : adManager.allAds) {
                NativeInstance instance = (NativeInstance) ad;
                instance.maxNativeLayout = maxNativeLayout;
            }
        }
    }

    /**
     * Sets the media size.
     */
    public static void setMediaSize(String placementId, int width, int height) {
        NativeManager adManager = MinovikManager.getInstance().getNativeManager(placementId);
        if (null != adManager) {
            // Width and height are written together to each instance in allAds. Neither is checked
            // for range.
            for (MediationAd ad : adManager.allAds) {
                NativeInstance instance = (NativeInstance) ad;
                instance.nativeWidth = width;
                instance.nativeHeight = height;
            }
        }
    }


    /**
     * Static utility class, so it has no instances.
     */
    private NativeAd() {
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
