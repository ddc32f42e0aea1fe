/*
 * Base GLTextureView that renders into itself as a non-opaque view, choosing an OpenGL ES 3
 * context when the device supports it and ES 2 otherwise. The constructor sets the context version
 * and config chooser before initRenderer registers this object as its own renderer. Its renderer
 * callbacks are empty here, for subclasses to fill.
 */
package com.lanrovo.renderlite.view;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.util.AttributeSet;
import android.util.Log;

import com.cydelor.opengllib.util.TextureUtils;
import com.cydelor.render.renderview.GLTextureView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

class GLRenderView extends GLTextureView implements GLTextureView.Renderer {
    /**
     * Records the client version chosen in initGLContext, either 3 or 2.
     */
    protected int glVersion = 2;

    public GLRenderView(final Context context) {
        this(context, null);
    }

    public GLRenderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setEglOptions(false, false);
        setOpaque(false);

        initGLContext();
        initRenderer();
    }

    protected void initGLContext() {
        boolean supportGL3 = TextureUtils.isGles3Supported(getContext());
        // gl context
        if (supportGL3) {
            setEGLContextClientVersion(3);
            glVersion = 3;
        } else {
            setEGLContextClientVersion(2);
            glVersion = 2;
            Log.e("GLRenderView", "OpenGL ES 3.0 not supported on device");
        }
        // Choose an egl config with RGBA8888, a 16-bit depth buffer and no stencil
        setEGLConfigChooser(new GLTextureView.EGLConfigChooser() {
            @Override
            public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
                // Ensure the GL version if selected properly
                int glVersion = TextureUtils.isGles3Supported(getContext()) ? 3 : 2;
                // Support is checked again instead of reading the field, which the local variable
                // above shadows. The result picks the renderable bit, so the chosen config matches
                // the context version.
                int openGLRenderBit = glVersion == 3 ? EGLExt.EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT;

                // Despite the name, this asks for 8 bits per color and alpha channel, a 16-bit
                // depth buffer and no stencil.
                int[] attribListRGB565 = {
                        EGL10.EGL_RED_SIZE, 8,
                        EGL10.EGL_GREEN_SIZE, 8,
                        EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_ALPHA_SIZE, 8,
                        EGL10.EGL_DEPTH_SIZE, 16,
                        EGL10.EGL_STENCIL_SIZE, 0,
                        EGL10.EGL_RENDERABLE_TYPE, openGLRenderBit,
                        EGL10.EGL_NONE
                };
                EGLConfig[] configs = new EGLConfig[1];
                int[] configCounts = new int[1];
                // Requests at most one config; configCounts[0] tells whether any matched, and a
                // miss makes the chooser return null.
                egl.eglChooseConfig(display, attribListRGB565, configs, 1, configCounts);

                if (configCounts[0] == 0) {
                    // no matching config
                    return null;
                }
                return configs[0];
            }
        });
    }

    protected void initRenderer() {
        // This view is its own renderer, so subclasses draw by overriding the three callbacks
        // below.
        setRenderer(this);
        setRenderMode(0);
        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
