/*
 * Wraps one native face tracker handle and turns its per-face output into a single reused
 * RTResultFace. Settings are cached in fields so a restart can recreate the handle with them.
 * Detect mode and fast mode take effect only through a restart, while track mode and stability are
 * also pushed to a live handle. track resets native state when rotation or frame size changes,
 * runs tracking, then copies the per-face 2D buffers into the result's flat arrays.
 */
package com.cydelor.rttracker;

import android.content.Context;
import android.graphics.Rect;

import com.cydelor.common.utils.Logger;

import java.lang.reflect.Array;

final class FaceTracker {
   /**
    * Per-face buffers that the native call fills, four rows each. Each row width equals the
    * per-face stride used by copyResults.
    */
   final float[][] marksIris20Buffer = (float[][])Array.newInstance(Float.TYPE, new int[]{4, 81});
   private final Context appContext;
   private final RTResultFace result;
   private final float[][] marks106Buffer = (float[][])Array.newInstance(Float.TYPE, new int[]{4, 212});
   private final float[][] marks66Buffer = (float[][])Array.newInstance(Float.TYPE, new int[]{4, 132});
   private final float[][] marks3DBuffer = (float[][])Array.newInstance(Float.TYPE, new int[]{4, 198});
   private final float[][] transAndScaleBuffer = (float[][])Array.newInstance(Float.TYPE, new int[]{4, 3});
   private final float[][] eulerBuffer = (float[][])Array.newInstance(Float.TYPE, new int[]{4, 3});
   private long nativeHandle = 0L;
   private boolean debugEnabled = false;
   private boolean rectsProvided = false;
   private boolean fastMode = false;
   private int detectMode = 0;
   private int stability = 0;
   private int trackMode = 1;
   /**
    * Set by changes to detect or fast mode, then consumed and cleared by reinitIfNeeded.
    */
   private boolean needsReinit = false;
   private int maxFaces = 4;
   private int faceCount = 0;
   /**
    * Rects passed to native tracking. copyResults reads them into result.faceRect for each tracked
    * face.
    */
   private Rect[] faceRects = new Rect[4];
   /**
    * Rotation and size of the previous frame. They start at 0, so the first frame with a positive
    * width or height triggers a reset.
    */
   private int lastDetectRotate = 0;
   private int lastWidth = 0;
   private int lastHeight = 0;

   FaceTracker(Context context) {
      this.appContext = context.getApplicationContext();
      this.result = new RTResultFace();
      this.resetRects();
      this.initTracker();
   }

   private void resetRects() {
      this.maxFaces = 4;
      this.faceRects = new Rect[this.maxFaces];

      for(int i = 0; i < this.faceRects.length; ++i) {
         this.faceRects[i] = new Rect();
      }

   }

   /**
    * rects must hold at least numFaces entries. Each one is copied, so later changes by the caller
    * are not seen. The handle is recreated because init takes the rectsProvided flag.
    */
   public void setRects(int numFaces, Rect[] rects) {
      this.maxFaces = numFaces;
      this.faceRects = new Rect[this.maxFaces];

      for(int i = 0; i < this.maxFaces; ++i) {
         this.faceRects[i] = new Rect();
         this.faceRects[i].bottom = rects[i].bottom;
         this.faceRects[i].left = rects[i].left;
         this.faceRects[i].right = rects[i].right;
         this.faceRects[i].top = rects[i].top;
      }

      this.rectsProvided = true;
      this.restartTracker();
   }

   void initTracker() {
      if (0L == this.nativeHandle) {
         // Settings not passed to init are applied right after a successful init. A zero handle
         // means init failed, and later calls are skipped.
         this.nativeHandle = NativeRtTracker.init(this.appContext, this.debugEnabled, 3, 24, 4, this.rectsProvided, this.detectMode, this.fastMode);
         if (this.nativeHandle != 0L) {
            NativeRtTracker.setTrackMode(this.nativeHandle, this.trackMode);
            NativeRtTracker.setStability(this.nativeHandle, (long)this.stability);
         }
      }

   }

   void releaseTracker() {
      if (this.nativeHandle != 0L) {
         NativeRtTracker.unInit(this.nativeHandle);
         this.nativeHandle = 0L;
      }

   }

   void restartTracker() {
      this.releaseTracker();
      this.initTracker();
   }

   void resetTracker() {
      if (this.nativeHandle != 0L) {
         NativeRtTracker.reset(this.nativeHandle);
      }

   }

   /**
    * Restarts when a mode change is pending or no handle exists, so a failed init is retried here.
    * The pending flag is cleared either way.
    */
   void reinitIfNeeded() {
      if (this.needsReinit || 0L == this.nativeHandle) {
         this.restartTracker();
      }

      this.needsReinit = false;
   }

   void setDetectMode(int mode) {
      this.detectMode = mode;
      this.needsReinit = true;
   }

   void setFastMode(boolean fast) {
      this.fastMode = fast;
      this.needsReinit = true;
   }

   void setTrackMode(int mode) {
      this.trackMode = mode;
      if (0L != this.nativeHandle) {
         NativeRtTracker.setTrackMode(this.nativeHandle, mode);
         if (this.debugEnabled) {
            Logger.debug("RtFaceTracker", "setTrackMode: " + mode, new Object[0]);
         }
      }

   }

   void setStability(int stability) {
      this.stability = stability;
      if (0L != this.nativeHandle) {
         NativeRtTracker.setStability(this.nativeHandle, (long)stability);
         if (this.debugEnabled) {
            Logger.debug("RtFaceTracker", "setStability: " + stability, new Object[0]);
         }
      }

   }

   int getDetectMode() {
      return this.detectMode;
   }

   int getFaceCount() {
      return this.faceCount;
   }

   Rect[] getFaceRects() {
      return this.faceRects;
   }

   RTResultFace track(FrameInput input) {
      // valid is cleared first, so the early return for a missing handle yields an invalid result
      // that still holds the old data.
      this.result.valid = false;
      if (this.nativeHandle == 0L) {
         return this.result;
      } else {
         // A negative rotation or a non-positive size leaves that check out. Example: last values
         // 0 and 0x0 with an input of rotation 90 at 640x480 reset the tracker and store all three
         // values.
         if (input.detectRotate >= 0 && this.lastDetectRotate != input.detectRotate || input.width > 0 && input.width != this.lastWidth || input.height > 0 && input.height != this.lastHeight) {
            this.lastDetectRotate = input.detectRotate;
            this.lastWidth = input.width;
            this.lastHeight = input.height;
            Logger.info("RtFaceTracker", "reset!");
            this.resetTracker();
         }

         if (this.debugEnabled) {
            Logger.trace("RtFaceTracker");
         }

         // With provided rects, the count passed is their number; otherwise it is 4.
         if (this.rectsProvided) {
            this.maxFaces = this.faceRects.length;
         } else {
            this.maxFaces = 4;
         }

         int trackResult = NativeRtTracker.track(this.nativeHandle, input.data, input.width, input.height, 1, input.detectRotate, this.faceRects, this.maxFaces, this.marks106Buffer, this.eulerBuffer, this.marks3DBuffer, this.marks66Buffer, this.transAndScaleBuffer, this.rectsProvided, this.marksIris20Buffer);
         Logger.debug("RtFaceTracker", "FaceCount:" + trackResult, new Object[0]);
         if (this.debugEnabled) {
            Logger.trace("RtFaceTracker");
         }

         // Counts above four are capped to match the buffer rows. valid is true only when at least
         // one face was found.
         this.faceCount = Math.min(trackResult, 4);
         this.copyResults();
         this.result.faceCount = this.faceCount;
         this.result.valid = this.faceCount > 0;
         this.result.detectRotate = input.detectRotate;
         this.result.imageRotate = input.imageRotate;
         this.result.width = input.width;
         this.result.height = input.height;
         return this.result;
      }
   }

   /**
    * Face fc lands at fixed offsets: marks106 at fc*212, marks66 at fc*132, marks3D at fc*198,
    * iris at fc*81, transAndScale and Euler at fc*3, and rect at fc*4. Example: face 2 starts
    * marks106 at 424. Rects are stored as left, bottom, right, top.
    */
   private void copyResults() {
      if (this.faceCount > 0) {
         for(int fc = 0; fc < this.faceCount; ++fc) {
            System.arraycopy(this.marks106Buffer[fc], 0, this.result.marks106, fc * 106 * 2, 212);
            System.arraycopy(this.marks66Buffer[fc], 0, this.result.marks66, fc * 66 * 2, 132);
            System.arraycopy(this.marks3DBuffer[fc], 0, this.result.marks3D, fc * 66 * 3, 198);
            System.arraycopy(this.marksIris20Buffer[fc], 0, this.result.marksIris20, fc * 81, 81);
            this.result.transAndScale[fc * 3 + 0] = this.transAndScaleBuffer[fc][0];
            this.result.transAndScale[fc * 3 + 1] = this.transAndScaleBuffer[fc][1];
            this.result.transAndScale[fc * 3 + 2] = this.transAndScaleBuffer[fc][2];
            this.result.euler[fc * 3 + 0] = this.eulerBuffer[fc][0];
            this.result.euler[fc * 3 + 1] = this.eulerBuffer[fc][1];
            this.result.euler[fc * 3 + 2] = this.eulerBuffer[fc][2];
            this.result.faceRect[fc * 4 + 0] = (float)this.faceRects[fc].left;
            this.result.faceRect[fc * 4 + 1] = (float)this.faceRects[fc].bottom;
            this.result.faceRect[fc * 4 + 2] = (float)this.faceRects[fc].right;
            this.result.faceRect[fc * 4 + 3] = (float)this.faceRects[fc].top;
         }
      } else {
         this.result.faceCount = 0;
      }

   }
}
