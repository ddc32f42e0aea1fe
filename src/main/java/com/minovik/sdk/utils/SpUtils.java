/*
 * Stores SDK state in one store named minovik_data: the ad config string, the last request time,
 * and per-slot last-show times for splash, interstitial and reward ads. Every read and write picks
 * its backing store the same way: MMKV.mmkvWithID(fileName) when MMKV.getRootDir() is non-null, otherwise the app
 * context's private SharedPreferences. Reads therefore see earlier writes only while that check
 * keeps giving the same answer.
 */
package com.minovik.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.minovik.sdk.mediation.MediationUtil;
import com.tencent.mmkv.MMKV;

public class SpUtils {
    public final static String FILE_NAME = "minovik_data";

    private static final String AD_CONFIG_KEY = "ad_config_key";

    private static final String AD_LAST_REQUEST_TIME = "last_request_time";

    /**
     * A per-slot key is the prefix followed directly by the slot id with no separator, so slot 12
     * gives splash_last_show_time12.
     */
    private static final String AD_SPLASH_LASH_SHOW_TIME = "splash_last_show_time";
    private static final String AD_INTERSTITIAL_LASH_SHOW_TIME = "interstitial_last_show_time";
    private static final String AD_REWARD_LASH_SHOW_TIME = "reward_last_show_time";
    private static final String AD_REWARD_INTERSTITIAL_LASH_SHOW_TIME = "reward_interstitial_last_show_time";
    private static final String AD_SCENE_KEY = "ad_scene_key";
    private static final String AD_AB_TEST_KEY = "ad_ab_test_key";
    private static final String AD_FIRST_INSTALL_KEY = "ad_first_install";

    private static void commit(SharedPreferences.Editor editor) {
        if (TextUtils.isEmpty(MMKV.getRootDir())) {
            editor.apply();
        }
    }

    /**
     * Returns an empty string, not null, when no config has been stored.
     */
    public static String getAdConfig() {
        SharedPreferences sp = getSharedPreferences(FILE_NAME);
        return sp.getString(AD_CONFIG_KEY,"");
    }

    private static SharedPreferences.Editor getEditor(String fileName) {
        if (MMKV.getRootDir() != null) {
            return MMKV.mmkvWithID(fileName).edit();
        } else {
            // This fallback branch needs MediationUtil.getContext() to be available.
            return MediationUtil.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        }
    }

    /**
     * Returns 0 when no time has been stored for this slot. The same default applies to the other
     * show-time getters and to getLastRequestTime.
     */
    public static long getInterstitialShowTime(String adSlotId) {
        SharedPreferences sp = getSharedPreferences(FILE_NAME);
        return sp.getLong(AD_INTERSTITIAL_LASH_SHOW_TIME+adSlotId, 0);
    }

    public static long getLastRequestTime() {
        SharedPreferences sp = getSharedPreferences(FILE_NAME);
        return sp.getLong(AD_LAST_REQUEST_TIME, 0);
    }

    public static long getRewardShowTime(String adSlotId) {
        SharedPreferences sp = getSharedPreferences(FILE_NAME);
        return sp.getLong(AD_REWARD_LASH_SHOW_TIME+adSlotId, 0);
    }

    private static SharedPreferences getSharedPreferences(String fileName) {
        if (MMKV.getRootDir() != null) {
            return MMKV.mmkvWithID(fileName);
        } else {
            return MediationUtil.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        }
    }

    public static long getSplashShowTime(String adSlotId) {
        SharedPreferences sp = getSharedPreferences(FILE_NAME);
        return sp.getLong(AD_SPLASH_LASH_SHOW_TIME+adSlotId, 0);
    }


    /**
     * Overwrites any earlier config and goes through commit, the same path every put method uses.
     */
    public static void putAdConfig(String config) {
        SharedPreferences.Editor editor = getEditor(FILE_NAME);
        editor.putString(AD_CONFIG_KEY, config);
        commit(editor);
    }

    public static void putInterstitialShowTime(String adSlotId, long time) {
        SharedPreferences.Editor editor = getEditor(FILE_NAME);
        editor.putLong(AD_INTERSTITIAL_LASH_SHOW_TIME+adSlotId, time);
        commit(editor);
    }

    public static void putRequestTime(long time) {
        SharedPreferences.Editor editor = getEditor(FILE_NAME);
        editor.putLong(AD_LAST_REQUEST_TIME, time);
        commit(editor);
    }

    public static void putRewardShowTime(String adSlotId, long time) {
        SharedPreferences.Editor editor = getEditor(FILE_NAME);
        editor.putLong(AD_REWARD_LASH_SHOW_TIME+adSlotId, time);
        commit(editor);
    }

    public static void putSplashShowTime(String adSlotId, long time) {
        SharedPreferences.Editor editor = getEditor(FILE_NAME);
        editor.putLong(AD_SPLASH_LASH_SHOW_TIME+adSlotId, time);
        commit(editor);
    }


    public static String getAdScene() {
        return getSharedPreferences(FILE_NAME).getString(AD_SCENE_KEY, "");
    }

    public static void putAdScene(String scene) {
        SharedPreferences.Editor editor = getEditor(FILE_NAME);
        editor.putString(AD_SCENE_KEY, scene);
        commit(editor);
    }

    /**
     * The A/B group the ad config last named; null when none was stored.
     */
    public static String getAdAbTestInfo() {
        return getSharedPreferences(FILE_NAME).getString(AD_AB_TEST_KEY, null);
    }

    public static void putAdAbTestInfo(String abTest) {
        SharedPreferences.Editor editor = getEditor(FILE_NAME);
        editor.putString(AD_AB_TEST_KEY, abTest);
        commit(editor);
    }

    public static long getAdFirstInstall() {
        return getSharedPreferences(FILE_NAME).getLong(AD_FIRST_INSTALL_KEY, 0);
    }

    public static void putAdFirstInstall(long time) {
        SharedPreferences.Editor editor = getEditor(FILE_NAME);
        editor.putLong(AD_FIRST_INSTALL_KEY, time);
        commit(editor);
    }

    public static long getRewardInterstitialShowTime(String adSlotId) {
        return getSharedPreferences(FILE_NAME).getLong(AD_REWARD_INTERSTITIAL_LASH_SHOW_TIME + adSlotId, 0);
    }

    public static void putRewardInterstitialShowTime(String adSlotId, long time) {
        SharedPreferences.Editor editor = getEditor(FILE_NAME);
        editor.putLong(AD_REWARD_INTERSTITIAL_LASH_SHOW_TIME + adSlotId, time);
        commit(editor);
    }
}
