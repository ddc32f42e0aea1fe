/*
 * Drives a render engine from the GL view's callbacks and reports each frame to optional
 * listeners. When the surface is created, the engine's effects are released, persisted and
 * restarted, and threads blocked in awaitSurfaceReady are woken. Each drawn frame clears the
 * screen, flushes the engine, then reports size changes, the output texture and the end of the
 * frame. Pausing queues an engine release that clears readiness until the next surface creation,
 * and the flags are volatile because other threads and queued events write them.
 */
package com.cydelor.render.renderview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.cydelor.common.utils.Logger;
import com.cydelor.render.RenderRect;
import com.cydelor.render.effect.RenderEngine;
import com.cydelor.render.effect.RenderEngineFactory;
import com.cydelor.ui.scaledview.ScaledTextureView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class UFRenderView extends GLRenderView {
   private final RenderEngine engine;
   private final Point renderSurfaceSize = new Point();
   /**
    * Frame size sent with the previous output. It is reset to 0,0 on release, so the first frame
    * after that always reports a size change.
    */
   private final Point lastSurfaceSize = new Point();
   /**
    * Monitor guarding surfaceReady for the wait and notify between awaitSurfaceReady and
    * onSurfaceCreated.
    */
   private final byte[] lock = new byte[0];
   private volatile boolean surfaceReady = false;
   private volatile boolean rendering = true;
   private volatile boolean drawToScreenEnabled = true;
   private OnRenderOutputListener renderOutputListener;
   private OnRenderListener renderListener;
   private OnFrameSizeChangedListener frameSizeListener;
   private final RectF renderArea = new RectF();

   public UFRenderView(Context context) {
      super(context);
      this.engine = RenderEngineFactory.createEngine(context.getApplicationContext());
   }

   public final RenderEngine getEngine() {
      return this.engine;
   }

   @Override
   public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
      super.onSurfaceCreated(gl, config);
      this.engine.releaseEffects();
      this.engine.persistEffects();
      this.engine.start();
      // surfaceReady is set only after the engine has started, so a woken waiter finds a running
      // engine.
      synchronized (this.lock) {
         this.surfaceReady = true;
         this.lock.notifyAll();
      }

      this.rendering = true;
      OnRenderListener listener = this.renderListener;
      if (listener != null) {
         listener.onRenderCreated(this);
      }

      // Clears to fully transparent black, matching the non-opaque view, and enables blending once
      // per surface.
      GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
      // GL_BLEND
      GLES20.glEnable(3042);
      this.requestRender();
   }

   @Override
   public final void onSurfaceChanged(GL10 gl, int width, int height) {
      super.onSurfaceChanged(gl, width, height);
      this.renderSurfaceSize.set(width, height);
      this.engine.setSurfaceRect(0, 0, width, height);
   }

   @Override
   public final void onDrawFrame(GL10 gl) {
      super.onDrawFrame(gl);
      // While rendering is stopped or the surface is not ready, nothing is drawn and the screen is
      // not cleared either.
      if (!this.isRendering()) {
         return;
      }
      if (!this.isSurfaceReady()) {
         return;
      }

      this.notifyFrameStart();
      GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
      // GL_COLOR_BUFFER_BIT
      GLES20.glClear(16384);
      this.engine.flushCache();
      // The engine is reset only when drawing to the screen. With that disabled, the frame is
      // still flushed and its texture still reported.
      if (this.isDrawToScreenEnabled()) {
         this.engine.reset();
      }

      this.syncSurfaceSize();
   }

   /**
    * Waits once for at most 2000 ms and returns whether or not the surface became ready; an
    * interrupt is printed and the thread's interrupt status is restored. Callers should therefore
    * check isSurfaceReady afterwards.
    */
   public final void awaitSurfaceReady() {
      synchronized (this.lock) {
         if (!this.surfaceReady) {
            try {
               this.lock.wait(2000L);
            } catch (InterruptedException e) {
               e.printStackTrace();
               Thread.currentThread().interrupt();
            }
         }
      }

   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public void onPause() {
      // The release is queued as an event rather than run here, and it is queued before
      // super.onPause.
      this.queueEvent(new Runnable() {
         @Override
         public void run() {
            UFRenderView.this.releaseEngine();
         }
      });
      super.onPause();
   }

   protected void releaseEngine() {
      this.surfaceReady = false;
      this.engine.pause();
      this.lastSurfaceSize.set(0, 0);
      OnRenderListener listener = this.renderListener;
      if (listener != null) {
         listener.onRenderReleased(this);
      }

   }

   public void stopEngine() {
      this.engine.stop();
      this.surfaceReady = false;
   }

   public boolean isSurfaceReady() {
      return this.surfaceReady;
   }

   public boolean isRendering() {
      return this.rendering;
   }

   public boolean isDrawToScreenEnabled() {
      return this.drawToScreenEnabled;
   }

   public void setDrawToScreenEnabled(boolean drawToScreen) {
      this.drawToScreenEnabled = drawToScreen;
   }

   /**
    * Both SurfaceTexture hooks are empty and final, so neither the base behaviour nor a subclass
    * override runs.
    */
   @Override
   public final void setSurfaceTexture(SurfaceTexture surfaceTexture) {
   }

   @Override
   public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
   }

   /**
    * The flag is written from a queued event, not from the calling thread, and a render is
    * requested afterwards. stopRender mirrors this with false.
    */
   public final void startRender() {
      Logger.debug("UFRenderView", "startRender");
      this.queueEvent(new Runnable() {
         @Override
         public void run() {
            UFRenderView.this.rendering = true;
         }
      });
      this.requestRender();
   }

   public final void stopRender() {
      Logger.debug("UFRenderView", "stopRender");
      this.queueEvent(new Runnable() {
         @Override
         public void run() {
            UFRenderView.this.rendering = false;
         }
      });
      this.requestRender();
   }

   private void notifyFrameStart() {
      OnRenderListener listener = this.renderListener;
      if (listener != null) {
         listener.onFrameStart(this);
      }

   }

   /**
    * Listeners are called in this order per frame: onFrameSizeChanged, only when the engine frame
    * size differs from the last one; then onRenderOutput; then onFrameEnd. Example: after a
    * release the last size is 0,0, so a 720x1280 frame fires one size change and later 720x1280
    * frames do not.
    */
   private void syncSurfaceSize() {
      Point currentSize = this.lastSurfaceSize;
      Point frameSize = this.engine.getFrameSize();
      if (!currentSize.equals(frameSize.x, frameSize.y)) {
         this.onFrameSizeChanged(frameSize.x, frameSize.y);
      }

      this.lastSurfaceSize.set(frameSize.x, frameSize.y);
      this.onRenderOutput(this.engine.getTextureId(), frameSize.x, frameSize.y);
      OnRenderListener listener = this.renderListener;
      if (listener != null) {
         listener.onFrameEnd(this);
      }

   }

   public final ScaledTextureView getScaleView() {
      return this;
   }

   /**
    * Returns the live field, which onSurfaceChanged overwrites on each surface change.
    */
   public Point getRenderSurfaceSize() {
      return this.renderSurfaceSize;
   }

   /**
    * Returns the shared renderArea instance, which is overwritten on every call.
    */
   public RectF getRenderArea() {
      Point contentSize = this.engine.getSize();
      RenderRect clipRect = this.engine.getClipRect();
      RectF area;
      // Without a valid clip, the content is fitted and centred in the view. Example: content
      // 1000x500 in a 500x500 view scales by 0.5 to 500x250 and is shifted down 125, giving
      // 0,125,500,375.
      if (!clipRect.isValid()) {
         ScaledTextureView sv = this.getScaleView();
         RectF in = new RectF(0.0F, 0.0F, (float)contentSize.x, (float)contentSize.y);
         RectF out = new RectF(0.0F, 0.0F, (float)sv.getWidth(), (float)sv.getHeight());
         Matrix matrix = new Matrix();
         matrix.setRectToRect(in, out, Matrix.ScaleToFit.CENTER);
         matrix.mapRect(in);
         this.renderArea.set(in);
         area = this.renderArea;
      } else {
         int left = clipRect.left;
         int top = clipRect.top;
         int width = clipRect.width;
         int height = clipRect.height;
         // the clip rect is measured from the bottom of the view
         int rectTop = this.getHeight() - top - height;
         // Example: view height 1000, clip top 100 and height 300 give a rect top of 600 and a
         // bottom of 900.
         int bottom = this.getHeight() - top;
         this.renderArea.set((float)left, (float)rectTop, (float)(left + width), (float)bottom);
         area = this.renderArea;
      }

      return area;
   }

   public void setOnRenderOutputListener(OnRenderOutputListener listener) {
      this.renderOutputListener = listener;
   }

   public void setOnRenderListener(OnRenderListener listener) {
      this.renderListener = listener;
   }

   public void setOnFrameSizeChangedListener(OnFrameSizeChangedListener listener) {
      this.frameSizeListener = listener;
   }

   /**
    * The output listener is notified only here, so an override must call super to keep it
    * informed.
    */
   protected void onRenderOutput(int texId, int width, int height) {
      OnRenderOutputListener listener = this.renderOutputListener;
      if (listener != null) {
         listener.onRenderOutput(this, texId, width, height);
      }

   }

   protected void onFrameSizeChanged(int width, int height) {
      OnFrameSizeChangedListener listener = this.frameSizeListener;
      if (listener != null) {
         listener.glOnFrameSizeChanged(this, width, height);
      }

   }

   public interface OnFrameSizeChangedListener {
      void glOnFrameSizeChanged(UFRenderView view, int width, int height);
   }

   /**
    * onRenderCreated follows engine start and readiness, and onRenderReleased follows engine
    * pause. Per frame, onFrameStart comes before the clear and onFrameEnd after the output
    * callback.
    */
   public interface OnRenderListener {
      void onRenderCreated(UFRenderView view);

      void onRenderReleased(UFRenderView view);

      void onFrameStart(UFRenderView view);

      void onFrameEnd(UFRenderView view);
   }

   public interface OnRenderOutputListener {
      void onRenderOutput(UFRenderView view, int texId, int width, int height);
   }
}
