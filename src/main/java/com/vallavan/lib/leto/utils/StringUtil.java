package com.vallavan.lib.leto.utils;

import android.text.TextUtils;

import java.util.List;

public class StringUtil {

    /** Joins the items with the separator, leaving out empty ones when skipEmpty is set. */
    public static String join(String separator, List<String> items, boolean skipEmpty) {
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            if (skipEmpty && TextUtils.isEmpty(item)) continue;
            if (sb.length() > 0) sb.append(separator);
            sb.append(item);
        }
        return sb.toString();
    }
}
