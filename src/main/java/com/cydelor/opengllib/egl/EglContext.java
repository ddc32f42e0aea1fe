/*
 * Abstract EGL setup with two implementations chosen by create. The expected order is
 * createContext or initContext, then createSurface, then makeCurrent, with prepare doing all three
 * on an offscreen surface. Drawing ends each frame with swapBuffers, and releaseSurface or release
 * tears the objects down.
 */
package com.cydelor.opengllib.egl;

import android.os.Build;

public abstract class EglContext {

    protected int version = 2;

    /**
     * New EGL context with OpenGL ES version 2 or 3; other values are clamped to that range.
     *
     * @param version
     */
    public EglContext(int version) {
        // Example: 1 becomes 2 and 4 becomes 3.
        this.version = Math.max(Math.min(3, version), 2);
    }

    protected int getVersion() {
        return version;
    }

    public static EglContext create(int version) {
        // API levels above 18 get the class built on android.opengl.EGL14; older ones get the
        // javax EGL10 one.
        if (Build.VERSION.SDK_INT > 18) {
            return new EglContextV17(version);
        }
        return new EglContextV14(version);
    }

    public abstract boolean isReady();

    /**
     * Creates a context and a default offscreen surface and makes them current.
     *
     * @return true if every step succeeded
     */
    public abstract boolean prepare();

    /**
     * Both implementations make this createContext(null), giving a context that shares with no
     * other.
     */
    public abstract boolean initContext();

    /**
     * Sets up the display, config and context. If sharedEglContext is null,
     * a non-shared context is created.
     */
    public abstract boolean createContext(Object sharedEglContext);

    /**
     * @param surface window surface, or null for an offscreen pbuffer surface
     * @return
     */
    public abstract boolean createSurface(int width, int height, Object surface);

    public abstract boolean makeCurrent();

    /** Detaches the context and surface from the calling thread; both stay alive. */
    public abstract void makeNothingCurrent();

    public abstract boolean swapBuffers();

    /**
     * Sets the presentation time stamp,in nanoseconds, for the frame being
     * drawn.
     * 正在绘制的帧的演示时间戳，以纳秒为单位。
     */
    public void setPresentationTime(long presentationTimeNs) {}

    public abstract void releaseSurface();

    public abstract void release();
}
