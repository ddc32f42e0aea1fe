/*
 * Decides whether an ad instance belongs to a network label that banner or native handling treats
 * as an exception. It rebuilds the label with AdapterUtils.getMediationName from the instance's
 * platform id and channel suffix, then looks for an exact match in a fixed list.
 */
package com.minovik.sdk.utils;

import app.ad.model.MediationAd;
import banner.BannerInstance;
import ad.nativead.NativeInstance;

import android.text.TextUtils;

import java.util.Arrays;

public class InstanceUtils {

    private static final String TAG = "InstanceUtils";

    /**
     * Matching is exact and case-sensitive on the whole label, meaning name, hyphen and suffix. A
     * name with no suffix therefore never matches these entries.
     */
    private static String[] EXCEPTION_BANNER_AD_CHANNEL = {"Max-APPLOVIN","Max-APPLOVIN_EXCHANGE"};

    private static String[] EXCEPTION_NATIVE_AD_CHANNEL = {"Max-APPLOVIN","Max-APPLOVIN_EXCHANGE"};

    /**
     * Returns false for null, for instances that are neither banner nor native, and for ids that
     * getMediationName reports as Unknown. Banner instances are checked against the banner list
     * and native instances against the native list.
     */
    public static boolean isExceptionAd(MediationAd adInstance) {
        if (adInstance != null && adInstance instanceof BannerInstance) {
            String ad_unit_name = AdapterUtils.getMediationName(adInstance.mediationId, adInstance.networkName);
            if (!TextUtils.isEmpty(ad_unit_name) && Arrays.asList(EXCEPTION_BANNER_AD_CHANNEL).contains(ad_unit_name)) {
                AdLog.LogD(TAG,"This is a exception Banner ad: "+ad_unit_name);
                return true;
            }
        }
        if (adInstance != null && adInstance instanceof NativeInstance) {
            String ad_unit_name = AdapterUtils.getMediationName(adInstance.mediationId, adInstance.networkName);
            if (!TextUtils.isEmpty(ad_unit_name) && Arrays.asList(EXCEPTION_NATIVE_AD_CHANNEL).contains(ad_unit_name)) {
                AdLog.LogD(TAG,"This is a exception Native ad: "+ad_unit_name);
                return true;
            }
        }
        return false;
    }
}
