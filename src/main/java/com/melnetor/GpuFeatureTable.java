/*
 * Holds two static tables of feature codes, both filled once in the static initializer: a sparse
 * map from a feature key to a small ordinal, and an ordered list of key and label pairs whose keys
 * getFeatureCodes returns as an array.
 */
package com.melnetor;

import android.util.SparseIntArray;

import androidx.core.util.Pair;

import java.util.ArrayList;

public class GpuFeatureTable {
    private static final SparseIntArray featureCodes = new SparseIntArray();
    private static final ArrayList<Pair<Integer, String>> featureNames;

    private static boolean enableGpuFace = true;

    private static boolean enableFeaturePoint = false;

    private static boolean enableCollage = true;
    private static boolean featureFlagA = false;

    static {
        featureCodes.put(116, 1);
        featureCodes.put(128, 2);
        featureCodes.put(132, 3);
        featureCodes.put(134, 4);

        featureCodes.put(118, 5);
        featureCodes.put(107, 6);
        featureCodes.put(98, 7);
        featureCodes.put(119, 8);
        featureCodes.put(142, 9);

        featureNames = new ArrayList<>();

        featureNames.add(new Pair<>(116, "GPU美颜"));
        featureNames.add(new Pair<>(128, "美妆(makeup)"));
        featureNames.add(new Pair<>(132, "亮度调节"));
        featureNames.add(new Pair<>(134, "调节-暗角(vignette)"));
        featureNames.add(new Pair<>(134, "调节-模糊(blur)"));

        featureNames.add(new Pair<>(118, "GPU Face Shape"));
        featureNames.add(new Pair<>(107, "滤镜"));
        // enableFeaturePoint is declared above this block, so its false value is already set here
        // and key 98 is left out of the list, though it stays in featureCodes.
        if (enableFeaturePoint) {
            featureNames.add(new Pair<>(98, "特征点"));
        }
        featureNames.add(new Pair<>(119, "动贴(sticker)"));
        featureNames.add(new Pair<>(142, "组合动贴(groupScene)"));
    }

    public static int getFeatureCode(int index) {
        // Keys that are not in the map yield 0; for example, 116 gives 1 and 100 gives 0.
        return featureCodes.get(index, 0);
    }

    /**
     * Keys come out in list order with duplicates kept: 134 appears twice, giving
     * {116,128,132,134,134,118,107,119,142}, which is nine entries.
     */
    public static int[] getFeatureCodes() {
        int size = featureNames.size();
        int[] codes = new int[size];
        for (int i = 0; i < size; i += 1) {
            codes[i] = (int)featureNames.get(i).first;
        }
        return codes;
    }
}
