/*
 * Storage behind AdSdk and the ad loaders: the config API code, the cached server config and the
 * bundled asset config, the country override, and per-source show counts. A source whose config
 * sets unitNum and unitTime (seconds) may show at most unitNum times in each window of unitTime
 * that begins with its first show.
 */
package com.cydelor.ad.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.cydelor.ad.AdConfig;
import com.cydelor.ad.server.AdItem;

import java.io.IOException;
import java.io.InputStream;

public class CommonUtil {
    private static final String KEY_API_CODE = "Ad_api_code";
    private static final String KEY_COUNTRY = "Ad_country_code";

    public static long getFirstInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAdConfigApiCode(Context context) {
        return SPUtil.getString(AdConstant.SP_FILE, KEY_API_CODE, "");
    }

    public static void saveAdConfigApiCode(Context context, String apiCode) {
        SPUtil.putString(AdConstant.SP_FILE, KEY_API_CODE, apiCode);
    }

    public static String getCountryCode(Context context) {
        return SPUtil.getString(AdConstant.SP_FILE, KEY_COUNTRY, "");
    }

    public static void saveCountryCode(Context context, String country) {
        SPUtil.putString(AdConstant.SP_FILE, KEY_COUNTRY, country);
    }

    public static boolean isNetworkAvailable(Context context) {
        return HttpUtil.isNetworkAvailable(context);
    }

    public static void saveAdConfigToCache(Context context, String json) {
        FileUtil.writeStringToFile(json, AdConstant.Cache.FILE_AD_CONFIG);
    }

    /**
     * The cached server response, or null when nothing is cached or it holds no slot.
     */
    public static AdConfig requestAdConfigFromCache(Context context) {
        return usable(new AdConfig(FileUtil.readStringFromFile(AdConstant.Cache.FILE_AD_CONFIG), 1));
    }

    /**
     * The config bundled in assets, or null when it is missing or holds no slot.
     */
    public static AdConfig requestAdConfigFromAssert(Context context) {
        try (InputStream in = context.getAssets().open(AdConstant.ASSET_AD_CONFIG)) {
            return usable(new AdConfig(FileUtil.readStream(in), 0));
        } catch (IOException e) {
            DebugUtil.logE("no bundled ad config: " + e.getMessage());
            return null;
        }
    }

    private static AdConfig usable(AdConfig config) {
        return config.getAdIdList() == null ? null : config;
    }

    private static String showKey(int slotId, AdItem.AdInfo info) {
        return "Ad_show_" + slotId + "_" + info.channelId + "_" + info.advertiseKey;
    }

    public static boolean isAdExceedTheLimit(Context context, int slotId, AdItem.AdInfo info) {
        if (info.unitNum <= 0 || info.unitTime <= 0) {
            return false;
        }
        String key = showKey(slotId, info);
        long start = SPUtil.getLong(AdConstant.SP_FILE, key + "_start", 0);
        if (System.currentTimeMillis() - start >= info.unitTime * 1000L) {
            return false;
        }
        return SPUtil.getLong(AdConstant.SP_FILE, key + "_count", 0) >= info.unitNum;
    }

    public static void saveAdShowInfo(Context context, int slotId, AdItem.AdInfo info) {
        String key = showKey(slotId, info);
        long now = System.currentTimeMillis();
        long start = SPUtil.getLong(AdConstant.SP_FILE, key + "_start", 0);
        long count = SPUtil.getLong(AdConstant.SP_FILE, key + "_count", 0);
        if (now - start >= info.unitTime * 1000L) {
            start = now;
            count = 0;
        }
        SPUtil.putLong(AdConstant.SP_FILE, key + "_start", start);
        SPUtil.putLong(AdConstant.SP_FILE, key + "_count", count + 1);
    }
}
