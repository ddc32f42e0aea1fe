/*
 * The same lifecycle as the EGL10 variant, but through the static android.opengl.EGL14 API, whose
 * array arguments take explicit offsets. A non-null context passed to createContext is adopted
 * directly as this object's context instead of a new one being created to share with it, and
 * release then leaves that context alive. It also forwards presentation timestamps to the surface
 * through the Android EGL extension.
 */
package com.cydelor.opengllib.egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.cydelor.common.utils.Logger;

final class EglContextV17 extends EglContext {

    private EGLDisplay display;
    private EGLContext context;
    private EGLConfig config;
    private EGLSurface surface;

    private int width = 720;
    private int height = 1280;
    /**
     * True when the context came from the caller; release uses it to skip destroying a context it
     * does not own.
     */
    private boolean sharedContext = false;

    public EglContextV17(int version) {
        super(version);
    }

    @Override
    public boolean isReady() {
        if (display == null
                || config == null
                || context == null || context == EGL14.EGL_NO_CONTEXT
                || surface == null || surface == EGL14.EGL_NO_SURFACE) {
            return false;
        }
        return true;
    }

    @Override
    public boolean prepare() {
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
        if (!initDisplay()) {
            return false;
        }
        if (!chooseConfig()) {
            return false;
        }
        if (!createEglContext((EGLContext) sharedEglContext)) {
            return false;
        }
        return true;
    }

    /**
     * Gets and initializes the default EGL display
     */
    private boolean initDisplay() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            Logger.error("SEGLContextImplV17", "eglGetDisplay error");
            return false;
        }
        int[] vers = new int[2];
        // Offsets 0 and 1 place the major and minor version in vers[0] and vers[1]; neither is
        // read afterward.
        if (!EGL14.eglInitialize(display, vers, 0, vers, 1)) {
            display = null;
            logEglError("eglInitialize");
            return false;
        }
        return true;
    }

    private boolean chooseConfig() {
        // Specify a configuration for our opengl session
        // and grab the first configuration that matches is
        int[] configAttributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 16,
                EGL14.EGL_STENCIL_SIZE, 0,
                EGL14.EGL_RENDERABLE_TYPE, getVersion() == 3 ? EGLExt.EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE
        };
        int[] num_config = new int[1];
        EGLConfig[] eglConfigs = new EGLConfig[1];
        // Offsets 0 for the attribute, config and count arrays, with room for one config, so the
        // first match is taken.
        boolean ok = EGL14.eglChooseConfig(display, configAttributes, 0, eglConfigs, 0, 1, num_config, 0);
        if (!ok) {
            logEglError("eglGetConfigs");
            return false;
        }
        config = eglConfigs[0];
        return true;
    }

    private boolean createEglContext(EGLContext sharedEglContext) {
        int[] contextAttributes = new int[] {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, getVersion(),
                EGL14.EGL_NONE
        };

        // Only this branch creates a context; sharedContext records which branch ran.
        if (sharedEglContext == null) {
            sharedContext = false;
            context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        } else {
            // reuse the given context; it is not destroyed on release
            sharedContext = true;
            // Any type other than the EGL14 EGLContext fails earlier at the cast in createContext.
            context = sharedEglContext;
        }
        // Logs any pending EGL error after either branch, before the sentinel check below.
        checkEglError("eglCreateContext error");
        if (context == EGL14.EGL_NO_CONTEXT) {
            Logger.error("SEGLContextImplV17", "eglCreateContext error");
            return false;
        }
        int[] clientVersion = new int[1];
        // The client version the context reports, 2 or 3, is only logged.
        EGL14.eglQueryContext(display, context, EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion, 0);
        Logger.info("SEGLContextImplV17", "EGLContext created, client version " + clientVersion[0]);
        return true;
    }

    private void checkEglError(String msg) {
        int error;
        if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            Logger.error("SEGLContextImplV17", "checkEglError  EGL error: 0x" + Integer.toHexString(error));
        }
    }

    @Override
    public boolean createSurface(int width, int height, Object surface) {
        // Non-positive sizes keep the stored 720x1280 or the last positive size given.
        if (width > 0 && height > 0) {
            this.width = width;
            this.height = height;
        }

        if (surface != null) {
            int[] attribs = new int[] {
                    EGL14.EGL_NONE
            };
            // A window surface takes its size from the native window; the stored size only applies
            // to the pbuffer below.
            this.surface = EGL14.eglCreateWindowSurface(display, config, surface, attribs, 0);
        } else {
            int[] surfaceAttribs = {
                    EGL14.EGL_WIDTH, this.width,
                    EGL14.EGL_HEIGHT, this.height,
                    EGL14.EGL_NONE
            };
            this.surface = EGL14.eglCreatePbufferSurface(display, config, surfaceAttribs, 0);
        }
        if (this.surface == EGL14.EGL_NO_SURFACE) {
            logEglError("eglCreateSurface");
            return false;
        }
        return true;
    }

    public boolean createDefaultSurface() {
        return createSurface(0, 0, null);
    }

    @Override
    public boolean makeCurrent() {
        if (!isReady()) {
            Logger.error("SEGLContextImplV17", "eglMakeCurrent error, init is not finish");
            return false;
        }
        // The same surface serves for both drawing and reading.
        boolean flag = EGL14.eglMakeCurrent(display, surface, surface, context);
        if (!flag) {
            // Appends the context's string form so the log shows which context failed.
            logEglError("eglMakeCurrent" + context);
        }
        return flag;
    }

    @Override
    public void makeNothingCurrent() {
        if (display != null) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        }
    }

    @Override
    public boolean swapBuffers() {
        boolean flag = EGL14.eglSwapBuffers(display, surface);
        if (!flag) {
            logEglError("eglSwapBuffers");
        }
        return flag;
    }

    @Override
    public void releaseSurface() {
        if (surface != null && surface != EGL14.EGL_NO_SURFACE) {
            // Detaches surface and context from the thread before destroying the surface.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            surface = null;
        }
    }

    private void destroyContext() {
        if (context != null) {
            EGL14.eglDestroyContext(display, context);
            context = null;
        }
    }

    private void terminateDisplay() {
        if (display != null) {
            EGL14.eglTerminate(display);
            display = null;
        }
    }

    @Override
    public void release() {
        releaseSurface();
        // An adopted context is left for its creator, so the display is terminated while that
        // context is never destroyed here.
        if (!sharedContext) {
            destroyContext();
        }
        terminateDisplay();
    }

    /**
     * Reads and clears the pending EGL error, printing it in hex without a prefix.
     */
    private void logEglError(String where) {
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            Logger.error("SEGLContextImplV17", "egl error at " + where + ", code:" + Integer.toHexString(error));
        }
    }

    @Override
    public void setPresentationTime(long presentationTimeNs) {
        // Tags the next frame swapped on the current surface with this timestamp in nanoseconds.
        EGLExt.eglPresentationTimeANDROID(display, surface, presentationTimeNs);
    }
}
