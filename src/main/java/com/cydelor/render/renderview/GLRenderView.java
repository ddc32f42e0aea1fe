/*
 * Sets up a transparent, texture-backed GL view that asks for an OpenGL ES 3 context when the
 * device supports it and ES 2 otherwise, and registers itself as its own renderer. The constructor
 * configures EGL first and installs the renderer last. The three renderer callbacks are empty
 * here, so subclasses supply the drawing.
 */
package com.cydelor.render.renderview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.cydelor.opengllib.util.TextureUtils;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

class GLRenderView extends GLTextureView implements GLTextureView.Renderer {
   /**
    * Client version chosen by configureEgl: 3 when GLES3 is supported, else 2. The initial 2 holds
    * only until the constructor runs.
    */
   protected int glEsVersion = 2;

   public GLRenderView(Context context) {
      this(context, (AttributeSet)null);
   }

   public GLRenderView(Context context, AttributeSet attributeSet) {
      super(context, attributeSet);
      this.setEglOptions(false, false);
      this.setOpaque(false);
      // configureEgl and initRenderer can be overridden but run inside the constructor, so an
      // override sees subclass fields that are not yet initialized.
      this.configureEgl();
      this.initRenderer();
   }

   @Override
   public void onDrawFrame(GL10 gl) {
   }

   @Override
   public void onSurfaceChanged(GL10 gl, int width, int height) {
   }

   @Override
   public void onSurfaceCreated(GL10 gl, EGLConfig config) {
   }

   protected void configureEgl() {
      if (TextureUtils.isGles3Supported(this.getContext())) {
         this.setEGLContextClientVersion(3);
         this.glEsVersion = 3;
      } else {
         this.setEGLContextClientVersion(2);
         this.glEsVersion = 2;
         Log.e("GLRenderView", "OpenGL ES 3.0 not supported on device");
      }

      this.setEGLConfigChooser(new GLTextureView.EGLConfigChooser() {
         @Override
         public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int glVersion;
            // Support is probed again here instead of reading glEsVersion, so the renderable bit
            // follows the same check as the context version.
            if (TextureUtils.isGles3Supported(GLRenderView.this.getContext())) {
               glVersion = 3;
            } else {
               glVersion = 2;
            }

            // renderable type: ES3 bit (64) or ES2 bit (4)
            int renderableType;
            if (glVersion == 3) {
               renderableType = 64;
            } else {
               renderableType = 4;
            }

            // RGBA 8888, depth 16, no stencil
            int[] attribs = new int[]{12324, 8, 12323, 8, 12322, 8, 12321, 8, 12325, 16, 12326, 0, 12352, renderableType, 12344};
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            // Only one matching config is requested. When none matches, null is returned to the
            // caller.
            egl.eglChooseConfig(display, attribs, configs, 1, numConfigs);
            if (numConfigs[0] == 0) {
               return null;
            }

            return configs[0];
         }
      });
   }

   protected void initRenderer() {
      this.setRenderer(this);
      this.setRenderMode(0);
      this.requestRender();
   }
}
