/*
 * Holds the resting value of each of the eleven beauty features and compares or converts values
 * against it. Values are percentages: isValueDefault reads the stored value from CameraConfig and
 * tests it against the table, and the normalized getters divide by 100. describeRange turns a
 * value into a bucket label, treating eye slant, nose length, forehead and mouth size as centred
 * on 50.
 */
package com.melnetor.selfie.widget.beautyAdjustView;

import android.content.Context;
import android.util.SparseIntArray;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.camera.CameraConfig;

public class BeautyValueUtils {

    public static boolean customValuesEnabled = false;

    public static boolean customValuesApplied = false;

    /** Embedded defaults, in percent. Index = beauty item position. */
    private static final SparseIntArray defaultValues = new SparseIntArray();

    public static boolean isValueDefault(Context context, int type) {
        int value = CameraConfig.getInstance(context).getBeautyValue(type);
        return lookupDefault(true, type) == value;
    }
    static {
        defaultValues.put(0, 60);
        defaultValues.put(1, 0);
        defaultValues.put(2, 20);
        defaultValues.put(3, 30);
        defaultValues.put(4, 20);
        defaultValues.put(5, 0);
        defaultValues.put(6, 75);
        defaultValues.put(7, 50);
        defaultValues.put(8, 50);
        defaultValues.put(9, 50);
        defaultValues.put(10, 0);
    }

    /** Left empty; lookups in it fall back to -1. */
    private static final SparseIntArray zeroValues = new SparseIntArray();

    public static final int[] featureIndices = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10
    };

    public static int lookupDefault(boolean stylerMode, int type) {
        // false selects the empty table, so every type then yields -1; true yields, e.g., 30 for
        // type 3 and -1 for types outside 0 to 10.
        SparseIntArray map = stylerMode ? defaultValues : zeroValues;
        return map.get(type, -1);
    }

    public static int resolveDefault(boolean stylerMode, int type) {
        return lookupDefault(stylerMode, type);
    }

    public static int getCameraValue(boolean stylerMode, int type) {
        return CameraConfig.getInstance(AppConfig.getInstance().appContext).getBeautyValue(type);
    }

    public static float getNormalizedDefault(boolean stylerMode, int type) {
        return toFraction(lookupDefault(stylerMode, type));
    }

    public static float getNormalizedCurrent(boolean stylerMode, int type) {
        return toFraction(getCameraValue(stylerMode, type));
    }

    public static float toFraction(int value) {
        // Example: 75 becomes 0.75; a missing default of -1 becomes -0.01.
        return value / 100f;
    }

    // 美型美妆型美颜的数值范围不一样
    public static boolean isBasicFeature(int type) {
        // Types 6 to 9 are the centred, non-basic ones.
        return type < 6 || type > 9;
    }

    // 不同参数的数值范围有区别
    public static String describeRange(float value, int itemType) {
        if (isBasicFeature(itemType)) {
            // Example: 30 gives 26-50; values below 0 or above 100 give 0.
            if (0 <= value && value <= 25) {
                return "0-25";
            } else if (26 <= value && value <= 50) {
                return "26-50";
            } else if (51 <= value && value <= 75) {
                return "51-75";
            } else if (76 <= value && value <= 100) {
                return "76-100";
            } else {
                return "0";
            }
        } else {
            // Shifts centred features to -50..50: 60 becomes 10 and falls in 1-(+25), while 50
            // becomes 0 and falls in (-25)-0.
            float processedValue = value - 50;
            if (-50 <= processedValue && processedValue <= -26) {
                return "(-50)-(-26)";
            } else if (-25 <= processedValue && processedValue <= 0) {
                return "(-25)-0";
            } else if (1 <= processedValue && processedValue <= 25) {
                return "1-(+25)";
            } else if (26 <= processedValue && processedValue <= 50) {
                return "(+26)-(+50)";
            } else {
                return "0";
            }
        }
    }



}
