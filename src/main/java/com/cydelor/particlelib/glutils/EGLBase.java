package com.cydelor.particlelib.glutils;

import android.opengl.EGLContext;

import com.cydelor.opengllib.egl.EglContext;

/**
 * RenderHandler's EGL context, shared with the given one, and the window surface it draws on; the
 * EGL work is opengllib's EglContext (ES 2, a 16-bit depth buffer whatever is asked, and no
 * recordable config).
 */
final class EGLBase {
    private final EglContext egl = EglContext.create(2);

    EGLBase(EGLContext sharedContext, boolean withDepthBuffer, boolean isRecordable) {
        egl.createContext(sharedContext);
    }

    EglSurface createFromSurface(Object surface) {
        egl.createSurface(0, 0, surface);
        return new EglSurface();
    }

    void setPts(long pts) {
        egl.setPresentationTime(pts);
    }

    void release() {
        egl.release();
    }

    final class EglSurface {
        void makeCurrent() {
            egl.makeCurrent();
        }

        void swap() {
            egl.swapBuffers();
        }

        void release() {
            egl.releaseSurface();
        }
    }
}
