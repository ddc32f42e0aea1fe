/*
 * Text parameter of resource type 6 holding a small typed set of named values. put stores String
 * values for "text", "name" and "typeFace" in a map that getParams exposes, and routes an Integer
 * "layerId" into the inherited field. Equality and hashing use layerId and the public name field
 * only. put("name", ...) fills the map, not that field, so map contents never affect equality. The
 * static key sets let callers ask which value type a parameter name expects.
 */
package com.cydelor.slideplayersdk.param;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 额外支持的参数
 */
public class SPAeTextParam extends SPResParam {
    public String name;

    private final static Set<String> stringKeys = new HashSet<>();
    private final static Set<String> floatKeys = new HashSet<>();
    private final static Set<String> intKeys = new HashSet<>();

    /**
     * getParams returns this map itself, so changes made by callers alter this object.
     */
    private final HashMap<String, Object> mParams = new HashMap<>();

    static {
        stringKeys.add("name");
        stringKeys.add("text");
        stringKeys.add("typeFace");
    }

    public SPAeTextParam() {
        resType = 6;
    }

    public HashMap<String, Object> getParams() {
        return mParams;
    }

    /**
     * value must be non-null, because isOfType calls getClass on it. A key with the wrong value
     * type is dropped silently: put("text", 5) stores nothing. A repeated key replaces the earlier
     * value. The method returns this so calls can be chained.
     */
    public <T> SPAeTextParam put(String key, T value) {
        boolean result = false;
        if (TextUtils.equals(key, "layerId") && isOfType(value, Integer.class)) {
            this.layerId = (int) value;
        } else if (TextUtils.equals(key, "text") && isOfType(value, String.class)) {
            result = true;
        } else if (TextUtils.equals(key, "name") && isOfType(value, String.class)) {
            result = true;
        } else if (TextUtils.equals(key, "typeFace") && isOfType(value, String.class)) {
            result = true;
        }
        if (result) {
            mParams.put(key, value);
        }
        return this;
    }

    private boolean isOfType(Object target, Class clazz) {
        // Exact class comparison, so a subclass instance or a different boxed type never matches.
        return target.getClass() == clazz;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so an instance never equals an object of a subclass.
        if (o == null || getClass() != o.getClass()) return false;

        SPAeTextParam that = (SPAeTextParam) o;

        if (this.layerId != that.layerId) return false;
        return TextUtils.equals(this.name, that.name);
    }


    @Override
    public int hashCode() {
        // The hash uses layerId and name only, matching equals.
        int result = layerId;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SPAeTextParam{" +
                "layerId=" + layerId +
                ", resType=" + resType +
                ", name=" + name +
                '}';
    }

    public static boolean isValueString(String paramName) {
        return stringKeys.contains(paramName);
    }

    public static boolean isValueFloat(String paramName) {
        return floatKeys.contains(paramName);
    }

    public static boolean isValueInt(String paramName) {
        return intKeys.contains(paramName);
    }
}
