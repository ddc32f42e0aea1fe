/*
 * Text layer parameter (resource type 5) built by chained put calls. Integer values for "layerId",
 * "textType" and "index" go into fields. Every other accepted key must carry its exact expected
 * type (String, Float or PointF) and is stored in a map exposed by getParams. Anything else is
 * dropped without error. Identity is layerId, index and textType, shared by equals and hashCode,
 * so map contents never affect equality. The static stringKeys and floatKeys sets tell callers how
 * a stored value should be read.
 */
package com.cydelor.slideplayersdk.param;

import android.graphics.PointF;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SPTextParam extends SPResParam {

    //文字图层类型
    public int textType = 1;
    /**
     * Defaults to 0 and separates several text params on the same layer.
     */
    public int index;

    /**
     * These sets mirror the String and Float cases in put. "center" and "boxSize" take PointF and
     * are in neither set, so both isValueString and isValueFloat report false for them.
     */
    private static Set<String> stringKeys = new HashSet<>();
    private static Set<String> floatKeys = new HashSet<>();

    static {
        stringKeys.add("logoPath");
        stringKeys.add("text");
        stringKeys.add("textColor");
        stringKeys.add("textGravity");
        stringKeys.add("fontPath");
        stringKeys.add("paintStyle");
        stringKeys.add("secondColor");

        floatKeys.add("fontSize");
        floatKeys.add("lineSpacing");
        floatKeys.add("charSpacing");
        floatKeys.add("strokeWidth");
        floatKeys.add("shadowOffset");
        floatKeys.add("rotate");
        floatKeys.add("startMS");
        floatKeys.add("endMS");
    }
    /**
     * getParams returns this live map, so changes made by callers reach this object directly.
     */
    private final HashMap<String, Object> mParams = new HashMap<>();

    public HashMap<String, Object> getParams() {
        return mParams;
    }

    public SPTextParam() {
        resType = 5;
    }

    /**
     * value must be non-null, since isOfType calls getClass on it. Types must match exactly:
     * put("fontSize", 12f) is stored, but put("fontSize", 12) (an Integer) and put("fontSize",
     * 12.0) (a Double) are silently dropped. Field keys update fields and never enter the map. A
     * repeated map key replaces its earlier value. The method returns this for chaining.
     */
    public <T> SPTextParam put(String key, T value) {
        boolean result = false;
        if (TextUtils.equals(key, "layerId") && isOfType(value, Integer.class)) {
            this.layerId = (int) value;
        } else if (TextUtils.equals(key, "textType") && isOfType(value, Integer.class)) {
            this.textType = (int) value;
        } else if (TextUtils.equals(key, "index") && isOfType(value, Integer.class)) {
            this.index = (int) value;
        }else if(TextUtils.equals(key, "logoPath") && isOfType(value, String.class)){
            result = true;
        }else if(TextUtils.equals(key, "center") && isOfType(value, PointF.class)){
            result = true;
        }else if(TextUtils.equals(key, "boxSize") && isOfType(value, PointF.class)){
            result = true;
        }else if(TextUtils.equals(key, "rotate") && isOfType(value, Float.class)){
            result = true;
        }else if(TextUtils.equals(key, "startMS") && isOfType(value, Float.class)){
            result = true;
        }else if(TextUtils.equals(key, "endMS") && isOfType(value, Float.class)){
            result = true;
        }else if (TextUtils.equals(key, "text") && isOfType(value, String.class)) {
            result = true;
        } else if (TextUtils.equals(key, "textColor") && isOfType(value, String.class)) {
            result = true;
        } else if (TextUtils.equals(key, "textGravity") && isOfType(value, String.class)) {
            result = true;
        }else if (TextUtils.equals(key, "fontPath") && isOfType(value, String.class)) {
            result = true;
        }else if (TextUtils.equals(key, "paintStyle") && isOfType(value, String.class)) {
            result = true;
        }
        else if (TextUtils.equals(key, "fontSize") && isOfType(value, Float.class)) {
            result = true;
        }else if (TextUtils.equals(key, "lineSpacing") && isOfType(value, Float.class)) {
            result = true;
        }else if (TextUtils.equals(key, "charSpacing") && isOfType(value, Float.class)) {
            result = true;
        }else if (TextUtils.equals(key, "secondColor") && isOfType(value, String.class)) {
            result = true;
        }else if (TextUtils.equals(key, "strokeWidth") && isOfType(value, Float.class)) {
            result = true;
        }else if (TextUtils.equals(key, "shadowOffset") && isOfType(value, Float.class)) {
            result = true;
        }
        if (result) {
            mParams.put(key, value);
        }
        return this;
    }

    private boolean isOfType(Object target, Class clazz) {
        // Exact class comparison, so no widening or unboxing: Integer never matches Float.
        return target.getClass() == clazz;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SPTextParam that = (SPTextParam) o;

        if (this.layerId != that.layerId) return false;
        // Two params on one layer stay distinct when either index or textType differs.
        if (this.index != that.index) return false;
        return this.textType == that.textType;
    }


    @Override
    public int hashCode() {
        // Hashes the same three ints that equals compares, so equal params always hash alike.
        return Arrays.hashCode(new int[]{this.layerId, this.index, this.textType});
    }

    @Override
    public String toString() {
        return "SPTextParam{" +
                "layerId=" + layerId +
                ", resType=" + resType +
                ", textType=" + textType +
                ", index=" + index +
                '}';
    }

    /**
     * Static lookups against the key sets; a name not listed returns false.
     */
    public static boolean isValueString(String paramName) {
        return stringKeys.contains(paramName);
    }

    public static boolean isValueFloat(String paramName) {
        return floatKeys.contains(paramName);
    }
}
