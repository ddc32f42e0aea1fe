/*
 * Holds a filter's resource path, a blend strength that starts at 0.5 and an optional map of extra
 * values. isPathEmpty treats a null path and an empty path alike.
 */
package com.cydelor.render.param;

import android.text.TextUtils;

import java.util.HashMap;

public class FilterParam extends ParamBase {
    public String path;
    public float strength = 0.5f;
    public HashMap<String, Object> extras = null;

    public boolean isPathEmpty() {
        return TextUtils.isEmpty(path);
    }
}
