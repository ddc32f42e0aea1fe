/*
 * Stand-in for the particle engine's JNI facade (the native GL particle library is not rebuilt).
 * Engines are plain ids; drawing, seeking and touches do nothing, and pixels read back are a
 * transparent bitmap of the asked size.
 */
package com.cydelor.particlelib;

import android.content.Context;
import android.graphics.Bitmap;

public class BZParticleUtil {
    private static long nextEngine = 1;

    public static void init(Context context, boolean enabled) {
    }

    public static synchronized long initParticleEngine(Object particleBean, boolean edit) {
        return particleBean == null ? 0 : nextEngine++;
    }

    public static void particlesOnSurfaceCreated(long engine) {
    }

    public static void particlesOnSurfaceChanged(long engine, int x, int y, int width, int height) {
    }

    public static void particlesOnDrawFrame(long engine, long time) {
    }

    public static void particlesSeek(long engine, long time, boolean edit, float scale) {
    }

    public static void particlesTouchEvent(long engine, float x, float y) {
    }

    public static void particlesOnPause(long engine) {
    }

    public static void releaseParticleEngine(long engine) {
    }

    public static Bitmap bzReadPixels(int x, int y, int width, int height) {
        return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
    }
}
