/*
 * Static entry points that pass each call on to the AdsAnalytic singleton, to IaaConfig, or, for
 * page lifecycle events, to BaseEventProxy. The class holds no state and checks no arguments.
 * Several methods call a target whose name differs from their own, so read the call itself to
 * learn the effect.
 */
package com.cydelor.iaa.sdk;

import android.app.Activity;
import android.content.Context;

import java.math.BigDecimal;

/**
 * AD SDK 门面类，提供常用的静态方法
 */
public class AdSdkFacade {

    public static void initAds(Context ctx) {
        AdsAnalytic.INSTANCE.onCreate(ctx);
    }

    public static void logEvent(String event) {
        AdsAnalytic.INSTANCE.onCountryChanged(event);
    }

    public static void setDebugMode(boolean isDebug) {
        IaaConfig.setDebugMode(isDebug);
    }

    public static void setCampaign(String adset) {
        // The adset value reaches AdsAnalytic through onSubscriptionPageEnter.
        AdsAnalytic.INSTANCE.onSubscriptionPageEnter(adset);
    }

    /**
     * Returns the boxed Boolean from IaaConfig unchanged. Unboxing a null into a boolean throws.
     */
    public static Boolean isAdEnabled() {
        return IaaConfig.isAdEnabled();
    }

    public static void start() {
        AdsAnalytic.INSTANCE.trackRetention();
    }

    public static void stop() {
        AdsAnalytic.INSTANCE.trackImpression();
    }

    /**
     * eventStr and revenue go to AdsAnalytic.trackFill unchanged, with no null or range check.
     */
    public static void logRevenue(String eventStr, BigDecimal revenue) {
        AdsAnalytic.INSTANCE.trackFill(eventStr, revenue);
    }

    public static void recordClick() {
        AdsAnalytic.INSTANCE.trackOneDayMtc();
    }

    public static void resume() {
        AdsAnalytic.INSTANCE.trackOneDayEtc();
    }

    public static void logValue(Double value) {
        // value is unboxed before it is forwarded, so a null argument throws NullPointerException
        // here.
        AdsAnalytic.INSTANCE.trackRevenue(value.doubleValue());
    }

    /**
     * Page lifecycle calls bypass AdsAnalytic and reach StatOnEvent through BaseEventProxy.
     */
    public static void trackPageEnter(Activity activity){
        BaseEventProxy.trackPageEnter(activity);
    }

    public static void trackPageExit(Activity activity){
        BaseEventProxy.trackPageExit(activity);
    }

    public static void trackPageLeave(Activity activity){
        BaseEventProxy.trackPageLeave(activity);
    }
}
