package com.melnetor.ads.scene;

import android.app.Activity;

import com.melnetor.ads.minovik.MinovikAdAdapter;
import com.melnetor.analytics.StatHelper;
import com.melnetor.selfie.AppConfig;
import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.utils.MinovikError;

/**
 * The interstitial (scene "2") shown when the user leaves a screen for home. The screen goes on
 * at once when no ad can show (onAdSkipped); when one shows, it hears onAdCompleted once the ad has
 * been closed.
 */
public class BackHomeAd {
    private static final String SCENE = "2";
    private static final BackHomeAd instance = new BackHomeAd();

    public interface BackHomeCallback {
        void onAdSkipped();

        void onAdCompleted();
    }

    public static BackHomeAd getInstance() {
        return instance;
    }

    /**
     * position names the screen and backKey whether the back key left it, for the request event.
     * A VIP user gets no ad.
     */
    public void showBackHomeAd(Activity activity, String position, boolean backKey, BackHomeCallback callback) {
        StatHelper.onEventWithParam(activity, "ad_back_home_request", "position", position + (backKey ? "_back" : "_button"));
        if (AppConfig.getInstance().isVip()) {
            callback.onAdSkipped();
            return;
        }
        AdFacade.INSTANCE.loadInterstitial(SCENE, new MinovikAdAdapter() {
            // the interstitial was closed
            @Override
            public void onAdRewarded(MinovikAd ad) {
                AdFacade.INSTANCE.loadInterstitial(SCENE, null);
                callback.onAdCompleted();
            }

            @Override
            public void onAdError(MinovikAd ad, MinovikError error) {
                AdFacade.INSTANCE.loadInterstitial(SCENE, null);
                callback.onAdSkipped();
            }
        });
        if (!AdFacade.INSTANCE.showInterstitial(SCENE)) {
            AdFacade.INSTANCE.loadInterstitial(SCENE, null);
            callback.onAdSkipped();
        }
    }
}
