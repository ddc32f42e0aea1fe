package com.cydelor.slideplayersdk.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * string format assist class.
 */
public final class TextUtil {

    /**
     * Both null and empty input give null, not the empty string.
     */
    public static String stripBom(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // 0xFEFF is the byte order mark
        return str.charAt(0) == 0xFEFF ? str.substring(1) : str;
    }

    public static String formatJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        String result = null;
        try {
            // Anything not starting with "{" after leading whitespace is parsed as an array.
            if (json.trim().startsWith("{")) {
                JSONObject jsonObject = new JSONObject(json);
                result = jsonObject.toString();
            } else {
                JSONArray jsonArray = new JSONArray(json);
                result = jsonArray.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * collapse repeated slashes in the path.
     *
     * @param url un normalized path
     * @return normalized path
     */
    public static String normalizePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url.replaceAll("///", "/").replaceAll("//", "/");
    }
}
