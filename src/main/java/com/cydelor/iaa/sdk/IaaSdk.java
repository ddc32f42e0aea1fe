/*
 * A static entry point for the ad SDK that keeps no state and forwards each call unchanged. Setup
 * goes to IaaInitializer, and ad display, preloading, revenue and ad events go to AdEventManager.
 * The new-user flag goes to IaaConfig, and activity lifecycle calls go to IaaTracker.
 */
package com.cydelor.iaa.sdk;

import android.app.Activity;
import android.content.Context;

import java.math.BigDecimal;

/**
 * IAA 广告 sdk 接口
 */
public class IaaSdk {

    public static void init(Context context) {
        IaaInitializer.Companion.init(context);
    }

    public static void setChannel(String channel) {
        IaaInitializer.Companion.setChannel(channel);
    }

    public static void showInterstitial() {
        AdEventManager.Companion.showInterstitial();
    }

    public static void showBanner() {
        // The collage list calls this on every item click that passes the network check.
        AdEventManager.Companion.showBanner();
    }

    public static void showRewardAd() {
        AdEventManager.Companion.showRewardAd();
    }

    /**
     * Set new user.
     *
     * @param newUser new user
     */
    public static void setNewUser(boolean newUser) {
        // Written to IaaConfig's persistent store, so the flag survives restarts until it is set
        // again.
        IaaConfig.saveNewUser(newUser);
    }

    /**
     * Get is new user.
     *
     * @return the boolean
     */
    public static Boolean isNewUser()
    {
        // Returns false until setNewUser has been called at least once.
        return IaaConfig.isNewUser();
    }

    public static void onActivityPause(Activity activity)
    {
        IaaTracker.onActivityPause(activity);
    }

    public static void onActivityResume(Activity activity)
    {
        IaaTracker.onActivityResume(activity);
    }

    public static void onActivityDestroy(Activity activity)
    {
        IaaTracker.onActivityDestroy(activity);
    }

    public static void reportRevenue(Double revenue)
    {
        // The value is unboxed before forwarding, so a null revenue throws NullPointerException.
        AdEventManager.Companion.reportRevenue(revenue.doubleValue());
    }

    /**
     * Report ad revenue.
     *
     * @param adUnitId the ad unit id
     * @param revenue  the revenue
     */
    public static void reportAdRevenue(String adUnitId, BigDecimal revenue)
    {
        AdEventManager.Companion.reportAdRevenue(adUnitId, revenue);
    }

    public static void preloadAds() {
        AdEventManager.Companion.preloadAds();
    }

    /**
     * Track ad event.
     *
     * @param adId the ad id
     */
    public static void trackAdEvent(String adId)
    {
        AdEventManager.Companion.trackAdEvent(adId);
    }
}
