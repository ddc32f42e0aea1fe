/*
 * Rewrites image URLs from the listed hosts to ask for a scaled copy by appending
 * "_s<percent>.<ext>". The percent is the first level whose share of a 720-pixel maximum covers
 * the required width. The extension is webp unless an older device forces png or nothing. Empty
 * input gives null. GIFs, other hosts and URLs that already carry a suffix pass through unchanged.
 */
package com.cydelor.advanceditor.editbase.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.common.utils.Logger;

public class ImageResizeUtils {

    // 可用的图片尺寸,注意控制顺序,从低到高
    private static final int[] percentSteps = new int[]{10, 20, 25, 50, 75, 100};
    private static final String[] imageExtensions = new String[]{"jpg", "png", "webp"};
    // 可resize的url范围
    private static String[] trustedDomains = new String[]{"images-a.example", "images-b.example"};
    private static int maxBitmapSize = 720;

    public static String getResizedPath(String url, Context context) {
        int w = DisplayUtil.getScreenWidth(context);
        return appendResizeSuffix(url, w);
    }

    /**
     * For example, on a recent device a required width of 300 gives 50 (above 180, at most 360),
     * so ".../a.jpg" becomes ".../a.jpg_s50.webp". At 100 the suffix is added only if the URL
     * doesn't already end with the chosen extension.
     */
    public static String appendResizeSuffix(String url, int requiredSize) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (isGif(url)) {
            return url;
        }

        String postfix = getImageExtension(url);
        int percent = pickSizeLevel(requiredSize, maxBitmapSize);

        // 挑选可用的尺寸
        if (!TextUtils.isEmpty(postfix) && isValidSizeLevel(percent)
                && needsResize(url)
                && (percent != 100 || !url.endsWith(postfix))) {
            Logger.log("BitmapUtils", "resize bitmap before : " + url);
            url = url + "_s" + percent + "." + postfix;
            Logger.log("BitmapUtils", "resize bitmap after : " + url);
        }
        return url;

    }

    /**
     * Integer thresholds with 720 are 72, 144, 180, 360, 540 and 720. Any width above the maximum
     * also gets 100.
     */
    private static int pickSizeLevel(int requiredWidth, int maxRawWidth) {
        int percent;
        if (requiredWidth <= maxRawWidth * 10 / 100) {
            percent = 10;
        } else if (requiredWidth <= maxRawWidth * 20 / 100) {
            percent = 20;
        } else if (requiredWidth <= maxRawWidth * 25 / 100) {
            percent = 25;
        } else if (requiredWidth <= maxRawWidth * 50 / 100) {
            percent = 50;
        } else if (requiredWidth <= maxRawWidth * 75 / 100) {
            percent = 75;
        } else if (requiredWidth <= maxRawWidth * 100 / 100) {
            percent = 100;
        } else {
            percent = 100;
        }

        return percent;
    }

    private static String getImageExtension(String url) {
        String postfix;
        // Above API 17 every URL gets webp. Older devices give webp for jpg, png for png and null
        // for anything else, and null blocks the resize.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 || url.endsWith("jpg")) {
            postfix = "webp";
        } else {
            if (url.endsWith("png")) {
                postfix = "png";
            } else {
                postfix = null;
            }

        }
        return postfix;
    }

    /**
     * Returns false for any suffix built from a level and extension pair, such as "_s25.png", so
     * no URL is suffixed twice. Otherwise the host check decides.
     */
    public static boolean needsResize(String url) {
        // 判断它是否已经被resize过
        for (int i = 0; i < percentSteps.length; i++) {
            for (int j = 0; j < imageExtensions.length; j++) {
                if (url.endsWith("_s" + percentSteps[i] + "." + imageExtensions[j])) {
                    return false;
                }
            }
        }
        return isTrustedDomain(url);
    }

    private static boolean isTrustedDomain(String url) {
        for (String domain : trustedDomains) {
            // This is a substring match anywhere in the URL, so a listed host in a path or query
            // also passes.
            if (url.contains(domain)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isGif(String url) {
        return url.endsWith("gif");
    }

    private static boolean isValidSizeLevel(int percent) {
        return percent == 10 || percent == 20 || percent == 25 || percent == 50 || percent == 75
                || percent == 100;
    }

}
