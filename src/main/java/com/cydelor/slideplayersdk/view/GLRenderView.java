/*
 * Base GLTextureView that acts as its own renderer. Construction picks an OpenGL ES 3 context when
 * the device supports it and ES 2 otherwise. It requests an RGBA8888 config with a 16-bit depth
 * buffer and no stencil, and renders only when asked. The GL callbacks log extensions, set the
 * clear colour and record the surface size for subclasses, while drawing and destroy are left
 * empty. signalSurfaceCreated wakes one thread waiting on surfaceLock.
 */
package com.cydelor.slideplayersdk.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.AttributeSet;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.opengllib.util.TextureUtils;
import com.cydelor.render.renderview.GLTextureView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

@Deprecated
public class GLRenderView extends GLTextureView implements GLTextureView.Renderer {

    /**
     * Written by onSurfaceChanged on the GL thread.
     */
    protected int viewWidth;
    protected int viewHeight;

    /**
     * signalSurfaceCreated notifies one thread waiting on this object.
     */
    protected final Object surfaceLock = new Object();

    protected boolean surfaceCreated = false;

    public GLRenderView(Context context) {
        this(context, null);
    }

    public GLRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A non-opaque TextureView lets transparent pixels show what lies behind the view; EGL
        // settings are applied before the renderer is set.
        setOpaque(false);
        setupEgl();
        setupRenderer();
    }

    private void logExtensions(GL10 gl) {
        // Padding with spaces makes the indexOf test match whole extension names only, not a
        // longer name that begins with the same text.
        String extensions = " " + gl.glGetString(GL10.GL_EXTENSIONS) + " ";
        LogUtils.d("GLRenderView", "GL_EXTENSIONS: " + gl.glGetString(GL10.GL_EXTENSIONS));
        final String ext = "GL_OES_framebuffer_object";
        LogUtils.d("GLRenderView", "support " + ext + ": " + (extensions.indexOf(" " + ext + " ") >= 0));
    }

    protected void setupEgl() {
        boolean isGLES3Supported = TextureUtils.isGles3Supported(getContext());

        // setup EGL
        if (isGLES3Supported) {
            setEGLContextClientVersion(3);
        } else {
            setEGLContextClientVersion(2);
            LogUtils.d("GLRenderView", "OpenGL ES 3.0 not supported on device");
        }

        setEGLConfigChooser(new GLTextureView.EGLConfigChooser() {
            @Override
            public EGLConfig chooseConfig(EGL10 egl10, EGLDisplay eglDisplay) {
                int EGL_OPENGL_ES3_BIT_KHR = 0x0040;
                int EGL_OPENGL_ES2_BIT = 0x0004;

                // Support is checked again here instead of reusing the result from setupEgl.
                int glVersion = TextureUtils.isGles3Supported(GLRenderView.this.getContext()) ? 3 : 2;

                EGLConfig eglConfig;
                final int[] configSpec = {
                        EGL10.EGL_RED_SIZE, 8,
                        EGL10.EGL_GREEN_SIZE, 8,
                        EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_ALPHA_SIZE, 8,
                        EGL10.EGL_DEPTH_SIZE, 16,
                        EGL10.EGL_STENCIL_SIZE, 0,
                        EGL10.EGL_RENDERABLE_TYPE, glVersion == 3 ? EGL_OPENGL_ES3_BIT_KHR : EGL_OPENGL_ES2_BIT,
                        EGL10.EGL_NONE
                };
                int[] num_config = new int[1];
                EGLConfig[] EGLConfigArr = new EGLConfig[1];
                // Asks for at most one matching config; null is returned when none matches.
                egl10.eglChooseConfig(eglDisplay, configSpec, EGLConfigArr, 1, num_config);
                if(num_config[0] == 0){
                    eglConfig = null;
                }
                else eglConfig = EGLConfigArr[0];
                return eglConfig;

            }
        });
    }

    /**
     * Sets this view as its own renderer, rendering only on request.
     */
    protected void setupRenderer() {
        // setup renderer
        setRenderer(this);
        setRenderMode(0);

        // Schedules a first frame, because in this mode frames are drawn only on request.
        requestRender();
    }

    @Override
    public void onDrawFrame(GL10 gl) {

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        LogUtils.log("GLRenderView", "gl onSurfaceChanged,w : " + width + ", h: " + height);
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        logExtensions(gl);
        LogUtils.log("GLRenderView", "gl onSurfaceCreated");
        GLES20.glClearColor(0f, 0f, 0f, 0f);
    }

    protected void signalSurfaceCreated(){
        // The flag is set outside the lock, and notify wakes only a single waiter.
        surfaceCreated = true;
        synchronized (surfaceLock) {
            if(surfaceCreated) {
                surfaceLock.notify();
                LogUtils.d("GLRenderView", "notifySurfaceCreateLock");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {

    }
}
