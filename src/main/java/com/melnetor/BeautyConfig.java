/*
 * Holds static beauty settings: four switches, a code lookup keyed by attribute ID, and an ordered
 * list that pairs attribute IDs with labels for the filter choices.
 */
package com.melnetor;

import android.util.SparseIntArray;

import androidx.core.util.Pair;

import java.util.ArrayList;

public class BeautyConfig {
    private static boolean enableFeaturePoints = false;
    private static boolean debugEnabled = false;
    private static boolean beautyEnabled = true;
    private static boolean filterEnabled = true;

    private static final SparseIntArray codeMap = new SparseIntArray();

    // 美颜属性ID到调试编号的映射
    static {
        codeMap.put(8208, 100);
        codeMap.put(8224, 200);
        codeMap.put(4353, 300);
        codeMap.put(8241, 400);
        codeMap.put(8257, 500);
        codeMap.put(8192, 600);
        codeMap.put(8225, 700);
        codeMap.put(8256, 800);
        codeMap.put(4096, 900);
    }

    public static int getCodeValue(int key) {
        // Unknown keys give 0; getCodeValue(8208) returns 100.
        return codeMap.get(key, 0);
    }

    /**
     * Ten entries in insertion order; ID 4353 appears three times with different labels, so the ID
     * alone does not pick out one entry.
     */
    private static final ArrayList<Pair<Integer, String>> filterList = new ArrayList<>();

    static {
        filterList.add(new Pair<>(8208, "GPU美颜"));
        filterList.add(new Pair<>(8224, "美妆(makeup)"));
        filterList.add(new Pair<>(4353, "亮度调节"));
        filterList.add(new Pair<>(4353, "调节-暗角(vignette)"));
        filterList.add(new Pair<>(4353, "调节-模糊(blur)"));
        filterList.add(new Pair<>(8241, "GPU Face Shape"));
        filterList.add(new Pair<>(8257, "106点变形"));
        filterList.add(new Pair<>(8225, "变老"));
        filterList.add(new Pair<>(8256, "贴纸"));
        filterList.add(new Pair<>(4096, "滤镜"));
        // The flag is read once, during class initialization, and it is false, so the list holds
        // ten entries and cannot change after the class is loaded.
        if (enableFeaturePoints) {
            filterList.add(new Pair<>(8192, "特征点"));
        }
    }
}
