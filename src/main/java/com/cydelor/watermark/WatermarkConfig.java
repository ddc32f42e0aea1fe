/*
 * Builds the list of Watermark entries once, and both the picker list and the effect processor use
 * that list. The two resource arrays are parallel: index i pairs a full image with its thumbnail.
 * The list follows array order, so list positions are the same as adapter positions and stored
 * watermark indices. On the first call, getWatermarks fills the per-image override maps. It then
 * applies whatever left margin, bottom margin or scale is found for each image id before building
 * the entry.
 */
package com.cydelor.watermark;

import com.cydelor.mediabridgelib.bean.watermark.Watermark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatermarkConfig {

    /**
     * Position 0 is handled differently elsewhere: the adapter gates it behind VIP, and the
     * processor skips rendering when the stored index is 0.
     */
    private static int[] watermarkResIds = {
            R.drawable.water_editor,
            R.mipmap.wartermark_01,
            R.mipmap.wartermark_16,
            R.mipmap.wartermark_12,
            R.mipmap.wartermark_14,
            R.mipmap.wartermark_13,
            R.mipmap.wartermark_15,
            R.mipmap.wartermark_06,
            R.mipmap.wartermark_02,
            R.mipmap.wartermark_03,
            R.mipmap.wartermark_08,
            R.mipmap.wartermark_11
    };

    /**
     * Must keep the same length and order as watermarkResIds, since getWatermarks reads both
     * arrays with the same i.
     */
    private static int[] thumbResIds = {
            R.drawable.water_editor,
            R.mipmap.markthumb_01,
            R.mipmap.markthumb_16,
            R.mipmap.markthumb_12,
            R.mipmap.markthumb_14,
            R.mipmap.markthumb_13,
            R.mipmap.markthumb_15,
            R.mipmap.markthumb_06,
            R.mipmap.markthumb_02,
            R.mipmap.markthumb_03,
            R.mipmap.markthumb_08,
            R.mipmap.markthumb_11
    };


    /**
     * Cached result; the empty check in getWatermarks is what limits building to the first call.
     */
    private static List<Watermark> watermarks = new ArrayList<>();

    /**
     * Override maps keyed by full-image resource id; a missing key leaves the builder's default
     * for that property.
     */
    private static Map<Integer, Integer> leftMargins  = new HashMap<>();
    private static Map<Integer, Integer> bottomMargins  = new HashMap<>();
    private static Map<Integer, Float> scales  = new HashMap<>();

    public static List<Watermark> getWatermarks() {
        // Every call returns this same mutable list, so a caller that edits it changes what every
        // other caller sees.
        if(watermarks.size() == 0) {
            initDefaults();
            for (int i = 0; i < watermarkResIds.length; i++) {
                Watermark.Builder builder = new Watermark.Builder(watermarkResIds[i], thumbResIds[i]);
                // The null check tells "no override for this image" apart from a stored value
                // before the builder is touched.
                if (leftMargins.get(watermarkResIds[i]) != null) {
                    builder.left(leftMargins.get(watermarkResIds[i]));
                }
                if (bottomMargins.get(watermarkResIds[i]) != null) {
                    builder.bottom(bottomMargins.get(watermarkResIds[i]));
                }
                if (scales.get(watermarkResIds[i]) != null) {
                    builder.scale(scales.get(watermarkResIds[i]));
                }
                watermarks.add(builder.build());
            }
        }
        return watermarks;
    }

    /**
     * Entries are put only into leftMargins and scales; any image id not listed keeps the builder
     * defaults for that property.
     */
    private static void initDefaults() {
        leftMargins.put(R.mipmap.wartermark_02, 3);
        leftMargins.put(R.mipmap.wartermark_03, 25);
        leftMargins.put(R.mipmap.wartermark_06, 8);
        leftMargins.put(R.mipmap.wartermark_08, 20);
        leftMargins.put(R.mipmap.wartermark_11, 25);
        leftMargins.put(R.mipmap.wartermark_12, 25);
        leftMargins.put(R.mipmap.wartermark_13, 25);
        leftMargins.put(R.mipmap.wartermark_14, 25);
        leftMargins.put(R.mipmap.wartermark_15, 25);
        leftMargins.put(R.mipmap.wartermark_16, 25);

        scales.put(R.mipmap.wartermark_03, 25f);
        scales.put(R.mipmap.wartermark_06, 20f);
        scales.put(R.mipmap.wartermark_08, 25f);
        scales.put(R.mipmap.wartermark_11, 25f);
        scales.put(R.mipmap.wartermark_12, 25f);
        scales.put(R.mipmap.wartermark_14, 22f);
        scales.put(R.mipmap.wartermark_16, 25f);
    }

}
