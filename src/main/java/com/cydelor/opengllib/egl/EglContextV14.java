/*
 * Implements the EGL lifecycle through the javax EGL10 interface. loadEgl fetches that interface
 * lazily, so every entry point works even before prepare. createContext initializes the default
 * display, picks an RGBA8888 config with 16-bit depth and the ES 2 or ES 3 renderable bit, and
 * creates a context that may share with a given one. createSurface adds a window or pbuffer
 * surface and makeCurrent binds both. release tears them down in reverse order and drops the EGL10
 * reference.
 */
package com.cydelor.opengllib.egl;

import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLES20;

import com.cydelor.common.utils.Logger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class EglContextV14 extends EglContext {
    
    /**
     * Set by loadEgl and cleared by release; the next call that runs loadEgl fetches it again.
     */
    private EGL10 egl;

    private EGLDisplay display;
    private EGLContext context;
    private EGLConfig config;
    private EGLSurface surface;

    /**
     * Pbuffer size used when createSurface receives a non-positive width or height; the last
     * positive size given is kept.
     */
    private int width = 720;
    private int height = 1280;

    EglContextV14(int version) {
        super(version);
    }

    @Override
    public boolean isReady() {
        // True only when all four objects exist and none is a NO_ sentinel; makeCurrent refuses to
        // run otherwise.
        if (display == null
                || config == null
                || context == null || context == EGL10.EGL_NO_CONTEXT
                || surface == null || surface == EGL10.EGL_NO_SURFACE) {
            return false;
        }
        return true;
    }

    private void loadEgl() {
        if (egl == null) {
            egl = (EGL10) EGLContext.getEGL();
        }
    }

    @Override
    public boolean prepare() {
        // The order matters: the surface needs the display and config made by initContext, and
        // makeCurrent needs both context and surface.
        loadEgl();
        if (!initContext()) {
            return false;
        }
        if (!createDefaultSurface()) {
            return false;
        }
        if (!makeCurrent()) {
            return false;
        }
        GLES20.glFlush();
        return true;
    }

    @Override
    public boolean initContext() {
        return createContext(null);
    }

    @Override
    public boolean createContext(Object sharedEglContext) {
        loadEgl();
        if (!initDisplay()) {
            return false;
        }
        if (!chooseConfig()) {
            return false;
        }
        // A non-null argument must be an EGL10 EGLContext; any other type throws
        // ClassCastException here.
        if (!createEglContext((EGLContext) sharedEglContext)) {
            return false;
        }
        return true;
    }

    private boolean initDisplay() {
        loadEgl();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (display == EGL10.EGL_NO_DISPLAY) {
            Logger.error("SGLContextImplV14", "eglGetDisplay error");
            return false;
        }
        int[] vers = new int[2];
        // On failure display is reset to null, so isReady stays false and later steps stop early.
        if (!egl.eglInitialize(display, vers)) {
            display = null;
            logEglError("eglInitialize");
            return false;
        }
        return true;
    }

    private boolean chooseConfig() {
        loadEgl();
        // Specify a configuration for our opengl session
        // and grab the first configuration that matches is
        int[] configAttributes = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RENDERABLE_TYPE, getVersion() == 3 ? EGLExt.EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
        int[] num_config = new int[1];
        EGLConfig[] eglConfigs = new EGLConfig[1];
        // Only one slot is offered, so the first matching config is taken.
        boolean ok = egl.eglChooseConfig(display, configAttributes, eglConfigs, 1, num_config);
        // Zero matches are reported as no config before the return flag is looked at.
        if (num_config[0] == 0) {
            Logger.error("SGLContextImplV14", "eglChooseConfig no config");
            return false;
        }
        if (!ok) {
            logEglError("eglGetConfigs");
            return false;
        }
        config = eglConfigs[0];
        return true;
    }

    private boolean createEglContext(EGLContext sharedEglContext) {
        loadEgl();
        int[] contextAttributes = new int[] {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, getVersion(),
                EGL10.EGL_NONE
        };

        // A null argument becomes EGL_NO_CONTEXT, meaning the new context shares objects with
        // none.
        if (sharedEglContext == null) {
            context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttributes);
        } else {
            context = egl.eglCreateContext(display, config, sharedEglContext, contextAttributes);
        }
        if (context == EGL10.EGL_NO_CONTEXT) {
            Logger.error("SGLContextImplV14", "eglCreateContext error");
            return false;
        }
        return true;
    }

    @Override
    public boolean createSurface(int width, int height, Object surface) {
        loadEgl();
        // Example: createSurface(0, 0, null) keeps the stored size, giving a 720x1280 pbuffer on
        // first use.
        if (width > 0 && height > 0) {
            this.width = width;
            this.height = height;
        }

        // A window surface takes its size from the native window; the stored width and height only
        // size a pbuffer.
        if (surface != null) {
            int[] attribs = new int[] {
                    EGL10.EGL_NONE
            };
            this.surface = egl.eglCreateWindowSurface(display, config, surface, attribs);
        } else {
            int[] surfaceAttribs = {
                    EGL10.EGL_WIDTH, this.width,
                    EGL10.EGL_HEIGHT, this.height,
                    EGL10.EGL_NONE
            };
            this.surface = egl.eglCreatePbufferSurface(display, config, surfaceAttribs);
        }
        if (this.surface == EGL10.EGL_NO_SURFACE) {
            logEglError("eglCreateSurface");
            return false;
        }
        return true;
    }

    /**
     * Offscreen pbuffer at the stored size, used by prepare.
     */
    public boolean createDefaultSurface() {
        return createSurface(0, 0, null);
    }

    @Override
    public boolean makeCurrent() {
        loadEgl();
        if (!isReady()) {
            Logger.error("SGLContextImplV14", "eglMakeCurrent error, init is not finish");
            return false;
        }
        // The same surface serves for both drawing and reading.
        boolean flag = egl.eglMakeCurrent(display, surface, surface, context);
        if (!flag) {
            logEglError("eglMakeCurrent");
        }
        return flag;
    }

    @Override
    public void makeNothingCurrent() {
        if (egl != null && display != null) {
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        }
    }

    @Override
    public boolean swapBuffers() {
        loadEgl();
        boolean flag = egl.eglSwapBuffers(display, surface);
        if (!flag) {
            logEglError("eglSwapBuffers");
        }
        return flag;
    }

    @Override
    public void releaseSurface() {
        if (egl != null && surface != null && surface != EGL10.EGL_NO_SURFACE) {
            // The surface is detached from the current thread, together with the context, before
            // it is destroyed.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, surface);
            surface = null;
        }
    }

    private void destroyContext() {
        if (egl != null && context != null) {
            egl.eglDestroyContext(display, context);
            context = null;
        }
    }

    private void terminateDisplay() {
        if (egl != null && display != null) {
            egl.eglTerminate(display);
            display = null;
        }
    }

    @Override
    public void release() {
        // Surface, then context, then display, because each depends on the one after it.
        releaseSurface();
        destroyContext();
        terminateDisplay();
        egl = null;
    }

    /**
     * Does nothing once egl is null; otherwise prints the pending error code in hex, without a
     * prefix.
     */
    private void logEglError(String where) {
        if (egl == null) {
            return;
        }
        int error = egl.eglGetError();
        if (error != EGL10.EGL_SUCCESS) {
            Logger.error("SGLContextImplV14", "egl error at " + where + ", code:" + Integer.toHexString(error));
        }
    }
}
