/*
 * Texture helpers on the current GL context: bitmap textures, deletion, GL error logging and the
 * GLES 3 check.
 */
package com.cydelor.opengllib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.cydelor.common.utils.Logger;

/**
 * Static helpers that all act on whichever GL context is current on the calling thread, so they
 * must run on that context's thread. createBitmapTexture and createBitmapTextureAndRecycle build
 * on loadBitmap, which binds the texture, sets linear filtering and edge clamping, uploads the
 * bitmap as level 0, then unbinds to leave GL_TEXTURE_2D at 0. A null or recycled bitmap yields 0,
 * which deleteTexture treats as nothing to delete. checkGlError reads only one error flag per
 * call, so earlier errors may still be queued. isGles3Supported compares the packed version, major
 * in the high 16 bits, so 0x30000 means 3.0.
 */
public final class TextureUtils {

    public static int createBitmapTexture(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        loadBitmap(bitmap, ids[0]);
        return ids[0];
    }

    public static int createBitmapTextureAndRecycle(Bitmap bitmap, boolean recycle) {
        int texture = createBitmapTexture(bitmap);
        if (recycle && bitmap != null) {
            bitmap.recycle();
        }
        return texture;
    }

    /** Replaces the contents of texture with the bitmap. */
    public static void loadBitmap(Bitmap bitmap, int texture) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public static boolean isTexture(int texture) {
        return GLES20.glIsTexture(texture);
    }

    public static void deleteTexture(int texture) {
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Logger.error("TextureUtils", op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static boolean isGles3Supported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;
    }
}
