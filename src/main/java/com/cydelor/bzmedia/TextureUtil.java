/*
 * Decides whether OpenGL ES 3.0 can be used and exposes native routines for cropping textures and
 * YUV buffers. Support requires both a device GLES version of at least 3.0 and a successful load
 * of the GLESv3 library. A handle from initCropTexture is passed to the other texture calls and
 * then to releaseCropTexture.
 */
package com.cydelor.bzmedia;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

public class TextureUtil {
    private static boolean DETECT_OPEN_GLES30 = false;
    /**
     * Starts true and is cleared only when loading GLESv3 throws in the static block below.
     */
    private static boolean LOADER_GLES30 = true;

    static {
        try {
            System.loadLibrary("textureutil");
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            System.loadLibrary("GLESv3");
        }catch (Throwable throwable) {
            LOADER_GLES30 = false;
        }
    }

    public static boolean detectOpenGLES30(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(activityManager == null) {
            return false;
        }
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // 0x30000 is OpenGL ES 3.0
        DETECT_OPEN_GLES30 = configurationInfo.reqGlEsVersion >= 0x30000;
        return DETECT_OPEN_GLES30 && LOADER_GLES30;
    }

    public static void setDetectOpenGles30(boolean detectOpenGles30) {
        // Setting both flags means passing true reports GLES 3.0 even if the library load failed.
        DETECT_OPEN_GLES30 = detectOpenGles30;
        LOADER_GLES30 = detectOpenGles30;
    }

    /**
     * Returns false until a probe or override has run, because the cached flag starts false.
     */
    public static boolean detectOpenGLES30() {
        return DETECT_OPEN_GLES30 && LOADER_GLES30;
    }

    /**
     * The returned handle is the state that every other texture-crop call takes.
     */
    public static native long initCropTexture();
    public static native int releaseCropTexture(long handle);
    public static native int cropTexture(long handle, int srcTexture, int dstTexture, int dstWidth, int dstHeight, int pointX, int pointY, int screenOrientation);
    public static native void cropTextureOnPause(long handle);

    public static native void cropYUV(byte[] outYuv, byte[] inputYuv, int inputWidth, int inputHeight, int cropWidth, int cropHeight, int scale, int pitch);
}
