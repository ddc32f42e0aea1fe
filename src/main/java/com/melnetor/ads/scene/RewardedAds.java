/*
 * Keeps one RewardAdListener per scene id, built around the app's MinovikAdAdapter, and hands it
 * to the Minovik SDK. Each call checks that the SDK has started; before that, listeners are only
 * stored in the map and not registered, and the queries and showRewardedAd answer false.
 */
package com.melnetor.ads.scene;

import android.app.Activity;

import app.ad.model.AdManager;
import app.ad.model.MinovikManager;

import com.melnetor.ads.minovik.MinovikAdAdapter;
import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.MinovikAdRevenueListener;
import com.minovik.sdk.MinovikSdk;
import com.minovik.sdk.ad.reward.RewardAd;
import com.minovik.sdk.ad.reward.RewardAdListener;
import com.minovik.sdk.ad.reward.RewardScene;
import com.minovik.sdk.utils.MinovikError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's rewarded scenes, on the Minovik rewarded placements; nothing before the SDK has
 * started. The app listens through a MinovikAdAdapter: loaded is onAdExpanded, shown
 * onAdCollapsed, the reward earned onAdImpression and the ad closed onAdRewarded, as with
 * interstitials (AdFacade.InterstitialAdapter).
 */
public class RewardedAds {
    private static final RewardedAds instance = new RewardedAds();

    /**
     * Holds the wrapper last set for each scene, so removal hands the SDK the same instance it was
     * given.
     */
    private final Map<String, RewardAdListener> listeners = new HashMap<>();

    public static RewardedAds getInstance() {
        return instance;
    }

    public void loadAllAds() {
        if (!MinovikSdk.isInit()) return;
        for (String sceneId : RewardAd.getPlacementIds()) {
            RewardAd.loadAd(sceneId);
        }
    }

    public boolean isAdReady(String sceneId) {
        return MinovikSdk.isInit() && RewardAd.isReady(sceneId);
    }

    public boolean canShowAd(String sceneId) {
        return MinovikSdk.isInit() && RewardAd.canShow(sceneId);
    }

    /**
     * A null adapter takes the scene's listener away.
     */
    public void setAdListener(String sceneId, MinovikAdAdapter adapter) {
        if (adapter == null) {
            removeAdListener(sceneId);
            return;
        }
        // Each call wraps the adapter anew and replaces the scene's map entry, so removeAdListener
        // only knows the latest wrapper.
        RewardAdListener listener = new Adapter(adapter);
        listeners.put(sceneId, listener);
        if (MinovikSdk.isInit()) RewardAd.setListener(sceneId, listener);
    }

    public void removeAdListener(String sceneId) {
        RewardAdListener listener = listeners.remove(sceneId);
        // Removal goes through RewardScene rather than RewardAd, and does nothing for a scene with
        // no stored wrapper.
        if (listener != null && MinovikSdk.isInit()) RewardScene.obtain(sceneId).removeListener(listener);
    }

    public void setRevenueListener(String sceneId, MinovikAdRevenueListener listener) {
        if (MinovikSdk.isInit()) RewardAd.setRevenueListener(sceneId, listener);
    }

    /**
     * Shows the scene's ad over the activity when it can show; otherwise asks for one and answers
     * false.
     */
    public boolean showRewardedAd(Activity activity, String sceneId) {
        if (!MinovikSdk.isInit()) return false;
        // A scene that cannot show starts a load, so a later call may succeed; the caller hears
        // false now.
        if (!RewardAd.canShow(sceneId)) {
            RewardAd.loadAd(sceneId);
            return false;
        }
        AdManager manager = MinovikManager.getInstance().getRewardedManager(sceneId);
        // The manager gets the activity through a weak reference, so holding it does not keep the
        // activity alive; with no manager the ad is still shown.
        if (manager != null) manager.activityRef = new WeakReference<>(activity);
        RewardAd.showAd(sceneId);
        return true;
    }

    /**
     * Turns each rewarded callback into the adapter method the overview names; load and display
     * failures go to onAdLoadFailed and onAdError.
     */
    private static class Adapter implements RewardAdListener {
        private final MinovikAdAdapter adapter;

        Adapter(MinovikAdAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onAdLoaded(MinovikAd ad) {
            adapter.onAdExpanded(ad);
        }

        @Override
        public void onAdLoadFailed(String sceneId, MinovikError error) {
            adapter.onAdLoadFailed(sceneId, error);
        }

        @Override
        public void onAdDisplayed(MinovikAd ad) {
            adapter.onAdCollapsed(ad);
        }

        @Override
        public void onAdDisplayFailed(MinovikAd ad, MinovikError error) {
            adapter.onAdError(ad, error);
        }

        @Override
        public void onUserRewarded(MinovikAd ad) {
            adapter.onAdImpression(ad);
        }

        @Override
        public void onAdHidden(MinovikAd ad) {
            adapter.onAdRewarded(ad);
        }
    }
}
