package com.cydelor.codecsdk.base.util;

import android.graphics.Rect;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Conversions into NV21 (a full Y plane followed by interleaved V and U at half size), the layout
 * the codec layer hands on in VideoFrame pixels.
 */
public final class YuvImageUtil {

    /**
     * Pixels read back from GL as RGBA bytes, one int each in little-endian order (0xAABBGGRR), to
     * NV21 with BT.601 limited-range coefficients.
     */
    public static byte[] argbToYuvBytes(int[] pixels, int width, int height) {
        byte[] yuv = new byte[width * height * 3 / 2];
        int uvIndex = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int p = pixels[j * width + i];
                int r = p & 0xff;
                int g = (p >> 8) & 0xff;
                int b = (p >> 16) & 0xff;
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                yuv[j * width + i] = (byte) clamp(y);
                if ((j & 1) == 0 && (i & 1) == 0 && uvIndex + 1 < yuv.length) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    yuv[uvIndex++] = (byte) clamp(v);
                    yuv[uvIndex++] = (byte) clamp(u);
                }
            }
        }
        return yuv;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    /** The crop area of a YUV_420_888 image as NV21. */
    public static byte[] imageToYuvBytes(Image image) {
        Rect crop = image.getCropRect();
        int width = crop.width();
        int height = crop.height();
        Image.Plane[] planes = image.getPlanes();
        byte[] out = new byte[width * height * 3 / 2];
        // plane 0 is Y; NV21 interleaves V (plane 2) then U (plane 1) at half resolution
        copyPlane(planes[0], crop.left, crop.top, width, height, out, 0, 1);
        copyPlane(planes[2], crop.left / 2, crop.top / 2, width / 2, height / 2, out, width * height, 2);
        copyPlane(planes[1], crop.left / 2, crop.top / 2, width / 2, height / 2, out, width * height + 1, 2);
        return out;
    }

    private static void copyPlane(Image.Plane plane, int left, int top, int width, int height,
                                  byte[] out, int offset, int outStep) {
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        int pos = offset;
        for (int row = 0; row < height; row++) {
            int base = (top + row) * rowStride + left * pixelStride;
            for (int col = 0; col < width; col++) {
                int index = base + col * pixelStride;
                out[pos] = index < buffer.limit() ? buffer.get(index) : 0;
                pos += outStep;
            }
        }
    }

    /** Nearest-neighbour scaling of an NV21 frame; the same size returns the input. */
    public static byte[] resizeYuv(byte[] nv21, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        if (srcWidth == dstWidth && srcHeight == dstHeight) {
            return nv21;
        }
        byte[] out = new byte[dstWidth * dstHeight * 3 / 2];
        for (int y = 0; y < dstHeight; y++) {
            int sy = y * srcHeight / dstHeight;
            for (int x = 0; x < dstWidth; x++) {
                out[y * dstWidth + x] = nv21[sy * srcWidth + x * srcWidth / dstWidth];
            }
        }
        int srcUv = srcWidth * srcHeight;
        int dstUv = dstWidth * dstHeight;
        for (int y = 0; y < dstHeight / 2; y++) {
            int sy = y * (srcHeight / 2) / (dstHeight / 2);
            for (int x = 0; x < dstWidth / 2; x++) {
                int sx = x * (srcWidth / 2) / (dstWidth / 2);
                out[dstUv + y * dstWidth + 2 * x] = nv21[srcUv + sy * srcWidth + 2 * sx];
                out[dstUv + y * dstWidth + 2 * x + 1] = nv21[srcUv + sy * srcWidth + 2 * sx + 1];
            }
        }
        return out;
    }
}
