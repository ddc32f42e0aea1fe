package com.cydelor.imagetool;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Moves the pixels of an ARGB_8888 bitmap to and from a byte array, four bytes a pixel in R, G, B, A
 * order.
 */
public class BitmapTool {

    public static byte[] toRgbaBytes(Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    public static void bytesToBitmap(Bitmap bitmap, byte[] rgba) {
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgba));
    }
}
