/*
 * Loads two native image libraries and wraps a native call that computes a Rect from a mask buffer
 * of the given width and height.
 */
package com.cydelor.imagetool;

import android.graphics.Rect;

/**
 * Utils for mask read
 */
public class MaskTool {

    static {
        System.loadLibrary("ImageToolbox");
        System.loadLibrary("ImageToolboxJNI");
    }

    public static Rect getRoiArea(byte[] maskBuffer, int maskWidth, int maskHeight) {
        Rect rect = algoRoiArea(maskBuffer, maskWidth, maskHeight);
        // A null native result is replaced by an empty Rect whose coordinates are all 0, so
        // getRoiArea never returns null.
        return rect == null ? new Rect() : rect;
    }

    public static native Rect algoRoiArea(byte[] maskBuffer, int maskWidth, int maskHeight);


}
