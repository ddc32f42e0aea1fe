/*
 * Rewrites image URLs that point at the listed media hosts so they request a scaled copy, by
 * appending a suffix of the form "_s<percent>.<format>". The public entry points pick a percent
 * from the display width against a 720-pixel reference and a format from the platform level and
 * the URL ending, then append the suffix only when the URL has none yet. The other helpers detect
 * or strip that same suffix, so a URL rewritten once is left alone by later calls. GIF URLs pass
 * through untouched everywhere.
 */
package com.cydelor.common.utils.bitmap;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.common.utils.Logger;

public class BitmapServerUtil {
    /**
     * Matched as plain substrings anywhere in the URL, not only in the host part.
     */
    private static String[] SERVER_DOMAINS = new String[]{"media-cdn.example", "image-server.example"};
    private static final int[] SCALE_PERCENTS = {10, 20, 25, 50, 75, 100};
    private static final String[] IMAGE_FORMATS = {"jpg", "png", "webp"};
    /**
     * Reference width that calcScale compares the display width against.
     */
    private static int DEFAULT_SIZE = 720;

    public static String getResizedUrl(String url, Context ctx) {
        return getResizedUrlForWidth(url, DisplayUtil.getScreenWidth(ctx));
    }

    public static String getResizedUrlForWidth(String url, int width) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if(isGif(url)) {
            return url;
        }

        // A null format, possible only on API 17 or lower for URLs ending in neither jpg nor png,
        // skips resizing.
        String format = getResizeFormat(url);
        int scaledPercent = calcScale(width, DEFAULT_SIZE);
        if (!TextUtils.isEmpty(format) && isValidScale(scaledPercent) && shouldResize(url)) {
            // At 100% the URL is returned unchanged only if it already ends in the chosen format;
            // a ".jpg" URL still gets "_s100.webp" appended.
            if (scaledPercent == 100) {
                if (url.endsWith(format)) {
                    // 100%读原图
                    return url;
                }
            }
            Logger.d("BitmapUtils", "resize bitmap before : " + url);
            url = url + "_s" + scaledPercent + "." + format;
            Logger.d("BitmapUtils", "resize bitmap after : " + url);
        }

        return url;
    }

    public static String removeResizeSuffix(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if(isGif(url)) {
            return url;
        }

        // Tries every percent and format pair and strips the first suffix that matches; replace
        // deletes every occurrence of that suffix text in the URL.
        for (int i = 0; i < SCALE_PERCENTS.length; i++) {
            for (int j = 0; j < IMAGE_FORMATS.length; j++) {
                String suffix = "_s" + SCALE_PERCENTS[i] + "." + IMAGE_FORMATS[j];
                if (url.endsWith(suffix)) {
                    return url.replace(suffix, "");
                }
            }
        }

        return url;
    }

    /**
     * Picks the smallest listed percent whose share of resourceWidth, using integer division,
     * still covers displayWidth. For width 100 against 720, the 10% limit is 72 and the 20% limit
     * is 144, so 20 is returned. Any width above the reference falls through to 100.
     */
    private static int calcScale(int displayWidth, int resourceWidth) {
        int defaultPercent = 100;
        if (displayWidth <= (resourceWidth * 10) / defaultPercent) {
            return 10;
        } else if (displayWidth <= (resourceWidth * 20) / defaultPercent) {
            return 20;
        } else if (displayWidth <= (resourceWidth * 25) / defaultPercent) {
            return 25;
        } else if (displayWidth <= (resourceWidth * 50) / defaultPercent) {
            return 50;
        } else if (displayWidth <= (resourceWidth * 75) / defaultPercent) {
            return 75;
        } else if (displayWidth <= (resourceWidth * 100) / defaultPercent) {
            return 100;
        }
        return 100;
    }

    private static String getResizeFormat(String url) {
        String format = null;
        // Above API 17 every URL maps to webp. On older levels, jpg maps to webp, png stays png,
        // and anything else gets null.
        if (Build.VERSION.SDK_INT > 17 || url.endsWith("jpg")) {
            format = "webp";
        } else if (url.endsWith("png")) {
            format = "png";
        }
        return format;
    }

    public static boolean shouldResize(String url) {
        // An existing suffix returns false, so a URL is never given a second suffix.
        for (int i = 0; i < SCALE_PERCENTS.length; i++) {
            for (int j = 0; j < IMAGE_FORMATS.length; j++) {
                if (url.endsWith("_s" + SCALE_PERCENTS[i] + "." + IMAGE_FORMATS[j])) {
                    return false;
                }
            }
        }

        if(containsServerDomain(url)) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean containsServerDomain(String url) {
        for(String domain : SERVER_DOMAINS) {
            if(url.contains(domain)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isGif(String url) {
        // Checks the bare ending "gif" with no dot, so any URL ending in those letters counts.
        if(url.endsWith("gif")) {
            return true;
        }

        return false;
    }

    private static boolean isValidScale(int scale) {
        if (scale == 10
                || scale == 20
                || scale == 25
                || scale == 50
                || scale == 75
                || scale == 100) {
            return true;
        }
        return false;
    }

    public static boolean hasResizeSuffix(String url) {
        for (int i = 0; i < SCALE_PERCENTS.length; i++) {
            for (int j = 0; j < IMAGE_FORMATS.length; j++) {
                String suffix = "_s" + SCALE_PERCENTS[i] + "." + IMAGE_FORMATS[j];
                if (url.endsWith(suffix)) {
                    return true;
                }
            }
        }
        return false;
    }

    public enum Type {
        /**
         * Each constant carries the file extension string it stands for.
         */
        JPG("jpg"), PNG("png"), WEBP("webp");
        final public String type;

        Type(String type) {
            this.type = type;
        }
    }

    public enum Scale {
        C_100_100(100, 100),
        C_200_200(200, 200),
        C_300_300(300, 300),
        C_640_640(640, 640),
        /**
         * Thumbnail sizes are 70% of the base size, truncated by integer division: 140, 210 and
         * 448.
         */
        C_200_200_THUMBNAIL(200 * 7 / 10, 200 * 7 / 10),
        C_300_300_THUMBNAIL(300 * 7 / 10, 300 * 7 / 10),
        C_640_640_THUMBNAIL(640 * 7 / 10, 640 * 7 / 10);

        final public int width;
        final public int height;

        Scale(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
