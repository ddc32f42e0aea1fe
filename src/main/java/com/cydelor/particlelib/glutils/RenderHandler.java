/*
 * Renders a GL texture onto a window surface through its own EGL context, which can share objects
 * with another context. Callers construct it with the output size and flip flag, then call
 * setEglContext, which tears down any earlier setup and builds the EGL context, window surface and
 * drawing program in that order. draw and swap then work against that surface, setPts forwards a
 * timestamp to the EGL wrapper, and release frees everything in reverse order.
 */
package com.cydelor.particlelib.glutils;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.cydelor.particlelib.util.BZLogUtil;

public final class RenderHandler {
    private static final String TAG = "bz_RenderHandler";
    private boolean needFlipVertical;
    private EGLBase mEgl;
    private EGLBase.EglSurface mInputSurface;
    private BaseProgram mDrawer;
    /**
     * Held only until internalPrepare has built the window surface from it, then cleared.
     */
    private EGLContext mShard_context;
    private Object mSurface;
    private boolean mIsRecordable;
    private int width;
    private int height;

    public RenderHandler(int width, int height, boolean needFlipVertical) {
        this.width = width;
        this.height = height;
        this.needFlipVertical = needFlipVertical;
    }

    public final void setEglContext(final EGLContext shared_context, final Object surface, final boolean isRecordable) {
        BZLogUtil.d(TAG, "setEglContext:");
        // Only Surface, SurfaceTexture and SurfaceHolder are accepted; anything else, null
        // included, fails here before any state changes.
        if (!((surface instanceof Surface) || (surface instanceof SurfaceTexture) || (surface instanceof SurfaceHolder))) {
            throw new RuntimeException("unsupported window type:" + surface);
        }
        mShard_context = shared_context;
        mSurface = surface;
        mIsRecordable = isRecordable;
        internalPrepare();
    }

    public final void draw(final int texId) {
        boolean glIsTexture = GLES20.glIsTexture(texId);
        // A missing EGL setup, a negative id or a name GL does not report as a texture is logged
        // and skipped, so nothing is drawn or swapped.
        if (mEgl == null || texId < 0 || !glIsTexture) {
            BZLogUtil.e(TAG, "mEgl=" + mEgl + "--mTexId=" + texId + "---glIsTexture=" + glIsTexture);
        } else {
            // Clears to opaque white and sets the viewport to the constructor's size before
            // drawing, then swaps to present the frame.
            GLES20.glClearColor(1f, 1f, 1f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glViewport(0, 0, width, height);
            mDrawer.draw(texId);
            mInputSurface.swap();
        }
    }


    public void swap() {
        mInputSurface.swap();
    }

    public final void release() {
        BZLogUtil.d(TAG, "release");
        internalRelease();
    }


    private void internalPrepare() {
        BZLogUtil.d(TAG, "internalPrepare");
        // Releasing first lets setEglContext be called again without leaking the previous context
        // and surface.
        internalRelease();
        mEgl = new EGLBase(mShard_context, false, mIsRecordable);
        mInputSurface = mEgl.createFromSurface(mSurface);
        mInputSurface.makeCurrent();
        // Built only after makeCurrent, so any GL work it does while being created runs on this
        // surface's context.
        mDrawer = new BaseProgram(needFlipVertical);
        mSurface = null;
    }

    private void internalRelease() {
        BZLogUtil.d(TAG, "internalRelease:");
        // Frees the drawer, then the surface, then the EGL context, the reverse of creation order;
        // each field is nulled so a second call does nothing.
        if (mDrawer != null) {
            mDrawer.release();
            mDrawer = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (mEgl != null) {
            mEgl.release();
            mEgl = null;
        }
    }

    public void setPts(long pts) {
        // Ignored until setEglContext has run, or after release.
        if (mEgl != null) {
            mEgl.setPts(pts);
        }
    }
}
