/*
 * Turns ARGB pixels into a 12-bit-per-pixel YUV byte buffer: a full Y plane followed by
 * interleaved V/U bytes, the NV21 ordering. convertBitmap reads a Bitmap's pixels and rounds the
 * output size down to multiples of four. The convertPixels overloads fill in defaults (same size,
 * then color space 0) until the last one does the per-pixel matrix math with ColorSpaceMatrix
 * coefficients.
 */
package com.cydelor.colorspacelib;

import android.graphics.Bitmap;
import android.graphics.Point;

public final class YuvConverter {
    //CHECKSTYLE:OFF Indentation

    public static byte[] convertBitmap(Bitmap bitmap, Point outSize,
                                       int colorSpace) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();

        // Integer divide then multiply rounds down to a multiple of 4, e.g. 1283x722 becomes
        // 1280x720.
        int width = ((srcWidth) / 4) * 4;
        int height = ((srcHeight) / 4) * 4;


        int[] pixels = new int[srcWidth * srcHeight];
        // Reads the whole source at its own stride, so the pixel array keeps srcWidth per row even
        // though the output is smaller.
        bitmap.getPixels(pixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        byte[] yvValues = convertPixels(pixels, srcWidth, srcHeight, width, height, colorSpace);
        // The caller's Point gets the rounded size, which is the only way it learns the dimensions
        // of the returned buffer.
        outSize.set(width, height);

        return yvValues;
    }

    //将RGB数据转换成yuv数据
    public static byte[] convertPixels(int[] pixels, int srcWidth, int srcHeight) {
        return convertPixels(pixels, srcWidth, srcHeight, srcWidth, srcHeight);
    }

    public static byte[] convertPixels(int[] pixels, int srcWidth, int srcHeight,
                                       int width, int height) {
        // Color space 0 selects the BT.601 limited matrix.
        return convertPixels(pixels, srcWidth, srcHeight, width, height, 0);
    }

    public static byte[] convertPixels(int[] pixels, int srcWidth, int srcHeight,
                                int width, int height, int colorSpace) {
        return convertPixels(pixels, srcWidth, srcHeight, width, height,
                ColorSpaceMatrix.getRgbToYCrCbMatrix(colorSpace));
    }

    //    每个像素值由RGB(24bit)转为12bit，格式如下：
    //    [Y0][Y1][Y2][Y3] … [Yn]
    //    [V0] [U0]  [V2] [U2]...[Vn-1] [Un-1]
    public static byte[] convertPixels(int[] pixels, int srcWidth, int srcHeight,
                                      int width, int height, float[] matrix) {
        // Example: 4x2 output gives 8 Y bytes and 12 bytes in total, with V/U from index 8.
        int pixelYSize = width * height;
        //大小为width * height * 3 / 2 的数组
        int totalSize = pixelYSize * 3 / 2;
        byte[] outData = new byte[totalSize];

        int yIndex = 0;
        int uvIndex = pixelYSize;

        int rgbIndex = 0;
        //height取srcHeight和height中小的值 width取srcWidth和width中小的值
        int readHeight = Math.min(srcHeight, height);
        int readWidth = Math.min(srcWidth, width);

        int r, g, b, y, u, v;
        for (int j = 0; j < readHeight; j++) {
            // Loops over the full source width so rgbIndex advances by srcWidth per row; skipped
            // columns still increment it to stay aligned with the next row.
            for (int i = 0; i < srcWidth; i++) {
                if (i >= readWidth) {
                    rgbIndex++;
                    continue;
                }

                int pixel = pixels[rgbIndex];
                // Alpha bits are masked off and ignored.
                r = (pixel & 0xff0000) >> 16;
                g = (pixel & 0xff00) >> 8;
                b = (pixel & 0xff);
                y = (int) (matrix[3] * 255 + matrix[0] * r + matrix[1] * g + matrix[2] * b);
                u = (int) (matrix[7] * 255 + matrix[4] * r + matrix[5] * g + matrix[6] * b);
                v = (int) (matrix[11] * 255 + matrix[8] * r + matrix[9] * g + matrix[10] * b);

                // Matrix results can fall outside a byte (negative or above 255), so each value is
                // clamped before the cast.
                outData[yIndex++] = (byte) Math.max(0, Math.min(y, 255));
                // one V/U pair for every even row and even pixel index
                if (j % 2 == 0 && rgbIndex % 2 == 0 && uvIndex <= totalSize - 2) {
                    outData[uvIndex++] = (byte) Math.max(0, Math.min(v, 255));
                    outData[uvIndex++] = (byte) Math.max(0, Math.min(u, 255));
                }
                rgbIndex++;
            }
        }
        return outData;
    }

    //CHECKSTYLE:ON Indentation
}
