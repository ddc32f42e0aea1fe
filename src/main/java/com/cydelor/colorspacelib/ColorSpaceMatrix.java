/*
 * Maps integer color-space codes 0 to 5 to 3x4 float matrices for RGB to YCrCb and YCrCb to RGB
 * conversion, covering BT.601, BT.709 and BT.2020 in limited and full range. A static block fills
 * both lookup maps once when the class loads. The two getters read those maps and fall back to the
 * BT.601 limited matrix, after logging, for any unknown code. Each matrix is three rows of four
 * floats: three channel coefficients, then a normalized offset in the fourth column.
 */
package com.cydelor.colorspacelib;

import com.cydelor.common.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public final class ColorSpaceMatrix {

    /**
     * Keyed by color-space code: even codes are limited range and odd codes full range, in BT.601,
     * BT.709, BT.2020 order.
     */
    private static final Map<Integer, float[]> rgbToYCrCbMatrices = new HashMap<>();
    private static final Map<Integer, float[]> yCrCbToRgbMatrices = new HashMap<>();

    static {
        // Codes must match those in the reverse map below, so one code names the same standard in
        // both directions.
        rgbToYCrCbMatrices.put(0, RgbToYCrCbMatrix.BT601_LIMITED);
        rgbToYCrCbMatrices.put(1, RgbToYCrCbMatrix.BT601_FULL);
        rgbToYCrCbMatrices.put(2, RgbToYCrCbMatrix.BT709_LIMITED);
        rgbToYCrCbMatrices.put(3, RgbToYCrCbMatrix.BT709_FULL);
        rgbToYCrCbMatrices.put(4, RgbToYCrCbMatrix.BT2020_LIMITED);
        rgbToYCrCbMatrices.put(5, RgbToYCrCbMatrix.BT2020_FULL);

        yCrCbToRgbMatrices.put(0, YCrCbToRgbMatrix.BT601_LIMITED);
        yCrCbToRgbMatrices.put(1, YCrCbToRgbMatrix.BT601_FULL);
        yCrCbToRgbMatrices.put(2, YCrCbToRgbMatrix.BT709_LIMITED);
        yCrCbToRgbMatrices.put(3, YCrCbToRgbMatrix.BT709_FULL);
        yCrCbToRgbMatrices.put(4, YCrCbToRgbMatrix.BT2020_LIMITED);
        yCrCbToRgbMatrices.put(5, YCrCbToRgbMatrix.BT2020_FULL);
    }

    /**
     * Returns the shared static array itself, not a copy, so a caller that writes into it changes
     * the matrix for every later lookup.
     */
    public static float[] getRgbToYCrCbMatrix(int colorSpace) {
        float[] matrix = rgbToYCrCbMatrices.get(colorSpace);
        if (null == matrix) {
            Logger.d("ColorSpace", "error!!! not find RGB2YCrCb matrix for ColorSpace conversion " + colorSpace);
            // Any code outside 0 to 5, for example -1 or 6, gets BT.601 limited rather than null,
            // so callers never need a null check.
            matrix = RgbToYCrCbMatrix.BT601_LIMITED;
        }
        return matrix;
    }

    /**
     * Same lookup and fallback as the RGB to YCrCb getter, applied to the reverse map.
     */
    public static float[] getYCrCbToRgbMatrix(int colorSpace) {
        float[] matrix = yCrCbToRgbMatrices.get(colorSpace);
        if (null == matrix) {
            Logger.d("ColorSpace", "error!!! not find YCrCb2RGB matrix for ColorSpace conversion " + colorSpace);
            matrix = YCrCbToRgbMatrix.BT601_LIMITED;
        }
        return matrix;
    }


    /**
     * Row-major 3x4 matrices whose rows produce Y, U (Cb) and V (Cr); YuvConverter multiplies the
     * fourth column by 255 and adds it as an offset.
     */
    public interface RgbToYCrCbMatrix {
        /**
         * Worked example for white (255,255,255): Y = 0.0627*255 + (0.257+0.504+0.098)*255 = 15.99
         * + 219.05, which truncates to 235; black gives 15.
         */
        float[] BT601_LIMITED = {
                0.257f, 0.504f, 0.098f, 0.0627f,
                -0.148f, -0.291f, 0.439f, 0.500f,
                0.439f, -0.368f, -0.071f, 0.500f};
        /**
         * Full-range rows have a zero luma offset, so Y spans 0 to 255; the chroma rows still add
         * 0.5*255 to center on 128.
         */
        float[] BT601_FULL = {
                0.299f, 0.587f, 0.114f, 0.0000f,
                -0.169f, -0.331f, 0.500f, 0.500f,
                0.500f, -0.419f, -0.081f, 0.500f};

        float[] BT709_LIMITED = {
                0.183f, 0.614f, 0.062f, 0.0627f,
                -0.101f, -0.339f, 0.439f, 0.500f,
                0.439f, -0.399f, -0.040f, 0.500f};
        float[] BT709_FULL = {
                0.2126f, 0.7152f, 0.0722f, 0.0000f,
                -0.1146f, -0.3854f, 0.5000f, 0.500f,
                0.5000f, -0.4542f, -0.0450f, 0.500f};

        float[] BT2020_LIMITED = {
                0.22560f, 0.58230f, 0.05090f, 0.06270f,
                -0.12270f, -0.31660f, 0.43920f, 0.500f,
                0.43920f, -0.40390f, -0.03530f, 0.500f};

        float[] BT2020_FULL = {
                0.26270f,
                0.67800f,
                0.05930f, 0.00000f,
                -0.13960f, -0.36040f, 0.50000f, 0.500f,
                0.50000f, -0.45980f, -0.04020f, 0.500f};
    }

    /**
     * Inverse matrices with the same 3x4 row-major layout; the fourth column holds the same
     * normalized offsets as the forward matrices.
     */
    public interface YCrCbToRgbMatrix {
        float[] BT601_LIMITED = {
                1.164f, 0.000f, 1.596f, 0.0627f,
                1.164f, -0.392f, -0.813f, 0.500f,
                1.164f, 2.017f, 0.000f, 0.500f};
        float[] BT601_FULL = {
                1.000f, 0.000f, 1.400f, 0.0000f,
                1.000f, -0.343f, -0.711f, 0.500f,
                1.000f, 1.765f, 0.000f, 0.500f};

        float[] BT709_LIMITED = {
                1.164f, 0.000f, 1.793f, 0.0627f,
                1.164f, -0.213f, -0.533f, 0.500f,
                1.164f, 2.112f, 0.000f, 0.500f};
        float[] BT709_FULL = {
                1.0000f, 0.0000f, 1.5748f, 0.0000f,
                1.0000f, -0.1873f, -0.4681f, 0.5000f,
                1.0000f, 1.8556f, 0.0000f, 0.5000f};

        float[] BT2020_LIMITED = {
                1.1644f, 0.0000f, 1.6787f, 0.0627f,
                1.1644f, -0.1873f, -0.6504f, 0.5000f,
                1.1644f, 2.1418f, 0.0000f, 0.5000f};

        float[] BT2020_FULL = {
                1.0000f, 0.0000f, 1.4746f, 0.0000f,
                1.0000f, -0.1646f, -0.5714f, 0.5000f,
                1.0000f, 1.8814f, 0.0000f, 0.5000f};
    }

}
