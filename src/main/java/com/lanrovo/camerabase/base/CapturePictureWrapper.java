/*
 * Decodes a JPEG, cuts out the largest centred rectangle that has the preview's aspect ratio, and
 * converts those pixels to NV21. cropPicture does the work and stores the result. The getters then
 * return that buffer and its even width and height, which stay as they are until the next call.
 */
package com.lanrovo.camerabase.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

/**
 * Turns a JPEG taken by the camera into NV21 cropped around its centre to the preview's ratio, so
 * that the picture holds what the preview showed.
 */
public class CapturePictureWrapper {
    private byte[] nv21Crop;
    private int cropWidth;
    private int cropHeight;

    /**
     * @param ratio the preview ratio as (height, width); which side is long follows the picture.
     *              An undecodable picture leaves no crop (null, 0 x 0).
     */
    public void cropPicture(byte[] jpeg, Point ratio) {
        nv21Crop = null;
        cropWidth = 0;
        cropHeight = 0;
        Bitmap bitmap = jpeg == null || jpeg.length == 0 ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Target is the long side over the short side, in whichever order the ratio gives them, so
        // (16, 9) gives 1.778; a zero side is replaced by 1.
        float target = Math.max(ratio.x, ratio.y) * 1.0F / Math.max(1, Math.min(ratio.x, ratio.y));
        int longSide = Math.max(w, h);
        int shortSide = Math.min(w, h);
        // A 4000 x 3000 picture has 1.333, which is below 1.778, so the short side is cut to 4000
        // / 1.778 = 2250, giving 4000 x 2250.
        if (longSide * 1.0F / shortSide > target) {
            longSide = Math.round(shortSide * target);
        } else {
            shortSide = Math.round(longSide / target);
        }
        // Clearing the lowest bit makes both sides even, since NV21 keeps one chroma pair for each
        // 2 x 2 block.
        cropWidth = (w >= h ? longSide : shortSide) & ~1;
        cropHeight = (w >= h ? shortSide : longSide) & ~1;
        int[] argb = new int[cropWidth * cropHeight];
        bitmap.getPixels(argb, 0, cropWidth, (w - cropWidth) / 2, (h - cropHeight) / 2, cropWidth, cropHeight);
        bitmap.recycle();
        nv21Crop = toNv21(argb, cropWidth, cropHeight);
    }

    /**
     * Writes all Y bytes first, then a V and a U byte for each even row and column, for width *
     * height * 3 / 2 bytes; the coefficients are the BT.601 limited-range formulas.
     */
    private static byte[] toNv21(int[] argb, int width, int height) {
        byte[] out = new byte[width * height * 3 / 2];
        int uv = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = argb[j * width + i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                out[j * width + i] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((j & 1) == 0 && (i & 1) == 0) {
                    out[uv++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out[uv++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    public byte[] getNv21Crop() {
        return nv21Crop;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }
}
