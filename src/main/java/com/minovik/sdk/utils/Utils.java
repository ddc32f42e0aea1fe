package com.minovik.sdk.utils;

import android.app.Activity;
import android.content.Context;

import com.minovik.sdk.NativeSplashActivity;

import app.ad.model.AdManager;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;

public class Utils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Lower-case hex md5 of the text's UTF-8 bytes; empty when the digest is missing.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A scene is open when the server gives it status "1".
     */
    public static boolean checkSceneStatus(String status) {
        return "1".equals(status);
    }

    public static boolean isActivityAvailable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * The SDK's own full-screen ad activity, which is never taken as the host of a load.
     */
    public static boolean isAdActivity(Activity activity) {
        return activity instanceof NativeSplashActivity;
    }

    public static String stringFormat(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /**
     * Sorts ids[low..high] in place by the level of their manager's ad type, highest priority
     * (lowest level) first; a type without level goes last.
     */
    public static void quickSort(String[] ids, int low, int high, Map<String, AdManager> managers,
                                 Map<CommonConstants.ADTYPE, CommonConstants.ADTYPELEVEL> levels) {
        if (low >= high) {
            return;
        }
        int pivot = level(ids[(low + high) >>> 1], managers, levels);
        int i = low, j = high;
        while (i <= j) {
            while (level(ids[i], managers, levels) < pivot) i++;
            while (level(ids[j], managers, levels) > pivot) j--;
            if (i <= j) {
                String t = ids[i];
                ids[i] = ids[j];
                ids[j] = t;
                i++;
                j--;
            }
        }
        quickSort(ids, low, j, managers, levels);
        quickSort(ids, i, high, managers, levels);
    }

    private static int level(String id, Map<String, AdManager> managers,
                             Map<CommonConstants.ADTYPE, CommonConstants.ADTYPELEVEL> levels) {
        AdManager manager = managers.get(id);
        CommonConstants.ADTYPE type = manager == null ? null : CommonConstants.ADTYPE.of(manager.placement.getAdType());
        CommonConstants.ADTYPELEVEL level = type == null ? null : levels.get(type);
        return level == null ? CommonConstants.ADTYPELEVEL.values().length : level.ordinal();
    }
}
