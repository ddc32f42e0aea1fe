/*
 * Static, scene-id-keyed entry points for MREC ads, built like BannerAd but resolving an
 * MrecManager through MinovikManager.getMrecManager. A missing manager makes each call a no-op, or
 * makes it return null or false. The shown ad is held in the manager's shownMrec field as an
 * ad.mrec.BannerInstance. There is no ad-size setter here.
 */
package com.minovik.sdk.ad.mrec;

import app.ad.model.MinovikManager;
import ad.mrec.BannerInstance;
import ad.mrec.MrecManager;

import android.view.View;
import android.view.ViewGroup;

import com.minovik.sdk.MinovikAdRevenueListener;

/**
 * Not instantiable; all calls go through static methods.
 */
@Deprecated
public class MrecAd {

    public static void addListener(String sceneId, MrecAdListener adListener) {
        MrecManager mrecManager = MinovikManager.getInstance().getMrecManager(sceneId);
        if (mrecManager != null) {
            mrecManager.addPlacementListener(sceneId, adListener);
        }
    }

    public static void closeAd(String sceneId) {
        MrecManager mrecManager = MinovikManager.getInstance().getMrecManager(sceneId);
        if (mrecManager != null) {
            // Only acts on a currently shown MREC; clearing shownMrec turns later closeAd and
            // setAutoUpdate calls into no-ops.
            BannerInstance mrecInstance = mrecManager.shownMrec;
            if (mrecInstance != null) {
                mrecInstance.setUnitId(mrecManager.placement.getId());
                mrecManager.shownMrec = null;
            }
        }
    }

    public static void destroy(String sceneId) {
        MrecManager mrecManager = MinovikManager.getInstance().getMrecManager(sceneId);
        if (mrecManager != null) {
            mrecManager.destroy();
        }
    }

    public static View getMrecAd(String sceneId) {
        MrecManager mrecManager = MinovikManager.getInstance().getMrecManager(sceneId);
        // Uses getAdView, not a banner-specific getter; null when the scene has no manager.
        return mrecManager != null ? mrecManager.getAdView() : null;
    }

    public static boolean isReady(String sceneId) {
        MrecManager mrecManager = MinovikManager.getInstance().getMrecManager(sceneId);
        // Readiness is a non-empty pool; false when no manager exists.
        return mrecManager != null ? !mrecManager.isPoolEmpty() : false;
    }

    public static boolean loadAd(String sceneId) {
        MrecManager mrecManager = MinovikManager.getInstance().getMrecManager(sceneId);
        if (mrecManager != null) {
            mrecManager.loadAds();
            // True means only that loading was started on an existing manager.
            return true;
        }
        return false;
    }

    public static void removeListener(String sceneId, MrecAdListener adListener) {
        MrecManager mrecManager = MinovikManager.getInstance().getMrecManager(sceneId);
        if (mrecManager != null) {
            mrecManager.removePlacementListener(sceneId, adListener);
        }
    }

    public static void setAutoUpdate(String sceneId, boolean autoUpdate) {
        MrecManager mrecManager = MinovikManager.getInstance().getMrecManager(sceneId);
        if (mrecManager != null) {
            BannerInstance mrecInstance = mrecManager.shownMrec;
            if (mrecInstance != null) {
                mrecInstance.setAutoUpdate(mrecManager.getActivity(), autoUpdate);
                // Inverted: autoUpdate false sets refreshDisabled true. This is skipped entirely
                // when nothing is shown.
                mrecManager.refreshDisabled = !autoUpdate;
            }
        }
    }

    public static void setContainerView(String sceneId, ViewGroup containerView) {
        MrecManager mrecManager = MinovikManager.getInstance().getMrecManager(sceneId);
        if (mrecManager != null) {
            ViewGroup currentView = mrecManager.containerView;
            if (currentView != null) {
                // The previous container's views are removed before the new container is stored.
                currentView.removeAllViews();
            }
            mrecManager.containerView = containerView;
        }
    }

    public static void setListener(String sceneId, MrecAdListener adListener) {
        MrecManager mrecManager = MinovikManager.getInstance().getMrecManager(sceneId);
        if (mrecManager != null) {
            mrecManager.setPlacementListener(sceneId, adListener);
        }
    }

    public static void addRevenueListener(String sceneId, MinovikAdRevenueListener revenueListener) {
        // Forwards to MinovikManager.removeRevenueListener despite this method's name.
        MinovikManager.getInstance().removeRevenueListener(sceneId, revenueListener);
    }

    public static void removeRevenueListener(String sceneId, MinovikAdRevenueListener revenueListener) {
        // Forwards to MinovikManager.replaceRevenueListener.
        MinovikManager.getInstance().replaceRevenueListener(sceneId, revenueListener);
    }

    public static void setRevenueListener(String sceneId, MinovikAdRevenueListener revenueListener) {
        // Forwards to MinovikManager.addRevenueListener.
        MinovikManager.getInstance().addRevenueListener(sceneId, revenueListener);
    }

    private MrecAd() {
    }
}
