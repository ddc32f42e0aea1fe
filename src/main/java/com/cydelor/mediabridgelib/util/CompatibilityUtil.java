/*
 * Answers per-handset yes/no questions from Build.BRAND and Build.MODEL, while the orientation and
 * memory checks simply pass through results from the common utility classes.
 */
package com.cydelor.mediabridgelib.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.common.utils.d;
import com.cydelor.common.utils.l;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CompatibilityUtil {
    /**
     * Exact model names; a repeated entry is harmless because the set below keeps only one copy.
     */
    private static String[] ModelListArray = {
            "SM-G570F",
            "SM-G570M",
            "SM-G570Y",
            "SM-G570F",
            "SM-G5700",
            "SM-J530G", "SM-J530GM", "SM-J530Y", "SM-J530YM", "SM-J530F", "SM-J530FM", "SM-J530K", "SM-J530L", "SM-J530S",
            "SM-J500Y"
    };
    /**
     * Lookups are exact and case-sensitive, so a model string with a different case or suffix does
     * not match.
     */
    private static final Set<String> FlashWhiteList = new HashSet<>(Arrays.asList(ModelListArray));

    public static boolean useOneShot() {
        // The brand is lower-cased before the substring test, so "HUAWEI" and "Huawei" both match,
        // while a null or empty brand returns false.
        if (!TextUtils.isEmpty(Build.BRAND) && Build.BRAND.toLowerCase().contains("huawei")) {
            Log.d("brand", "brand is huawei");
            return true;
        }
        return false;
    }

    public static boolean needOrientationCorrect() {
        return d.a();
    }

    public static boolean above512MMemory() {
        return l.d();
    }
    public static boolean above1024MMemory() {
        return l.e();
    }

    public static boolean toAdaptationPhoneFrontFlash(){
        // Only the exact pair samsung plus SM-J700H returns true, and both comparisons are
        // case-sensitive.
        if(android.os.Build.BRAND.equals("samsung") &&
                android.os.Build.MODEL.equals("SM-J700H")) {
            Log.e("dev_user", "");
            return true;
        }
        return false;
    }
    public static boolean inFrontFlashWhiteList() {
        if (FlashWhiteList.contains(android.os.Build.MODEL)) {
            return true;
        }
        return false;
    }
}
