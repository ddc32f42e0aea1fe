/*
 * Helpers for NV21 frames: one pads each row to a width that is a multiple of 4, and the other
 * turns a frame into a Bitmap through an in-memory JPEG round trip.
 */
package com.cydelor.mediabridgelib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class YuvUtil {

    /**
     * Returns the same array when the width is already a multiple of 4. Otherwise it builds a new
     * buffer in which every row is padded with zero bytes. For example, width 638 becomes 640, so
     * a 638x480 frame goes into a 640*480*3/2 buffer.
     */
    public static byte[] nv21Align4(byte[] data, int width, int height) {
        if (width % 4 == 0) {
            return data;
        }

        int widthAlign = (width + 3) / 4 * 4;

        byte[] alignData = new byte[widthAlign * height * 3 / 2];

        int fpos = 0;
        int tpos = 0;

        // copy y
        for (int i = 0; i < height; i++) {
            System.arraycopy(data, fpos, alignData, tpos, width);
            fpos += width;
            tpos += widthAlign;
        }

        fpos = width * height;
        tpos = widthAlign * height;

        // The interleaved VU plane has height/2 rows of width bytes; an odd height drops the last
        // half row.
        for (int i = 0; i < height / 2; i++) {
            System.arraycopy(data, fpos, alignData, tpos, width);
            fpos += width;
            tpos += widthAlign;
        }

        return alignData;
    }

    /**
     * Compresses at JPEG quality 85 and decodes the bytes back. If compression throws, the trace
     * is printed and whatever was written is still decoded, and BitmapFactory returns null for
     * data it cannot decode.
     */
    public static Bitmap dumpNv21ToBitmap(byte[] yuv, int width, int height) {
        Bitmap bitmap = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            Rect rect = new Rect(0, 0, width, height);
            YuvImage yuvImage = new YuvImage(yuv, ImageFormat.NV21, width, height, null);
            yuvImage.compressToJpeg(rect, 85, baos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] rawImage = baos.toByteArray();
        bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
