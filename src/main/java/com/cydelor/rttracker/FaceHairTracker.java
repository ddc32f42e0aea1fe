/*
 * Combines a face tracker and a hair tracker, feeding the first tracked face rect into hair
 * tracking. The lock serializes release against reinitialization of the face tracker; the tracking
 * calls themselves take no lock.
 */
package com.cydelor.rttracker;

import android.content.Context;
import android.graphics.Rect;

public final class FaceHairTracker {
   private final byte[] lock = new byte[0];
   private final FaceTracker faceTracker;
   private final HairTracker hairTracker;

   public FaceHairTracker(Context context) {
      this.faceTracker = new FaceTracker(context);
      this.hairTracker = new HairTracker(context);
      this.setDetectMode(0);
   }

   public void release() {
      synchronized(this.lock) {
         this.faceTracker.releaseTracker();
         this.hairTracker.releaseTracker();
      }

   }

   public void setTrackMode(int model) {
      this.faceTracker.setTrackMode(model);
      // One value drives both the face track mode and the hair deflicker mode, so only 0 or 1 pass
      // the hair check.
      this.hairTracker.setDeflickerMode(model);
   }

   public void setFaceRects(int numFaces, Rect[] rectss) {
      this.faceTracker.setRects(numFaces, rectss);
   }

   public void setDetectMode(int detectMode) {
      this.faceTracker.setDetectMode(detectMode);
      int stability;
      synchronized(this.lock) {
         this.faceTracker.reinitIfNeeded();
         stability = 0;
         // Detect mode 0 gets stability 3, and any other mode gets 0.
         if (detectMode == 0) {
            stability = 3;
         }
      }

      this.setStability(stability);
   }

   public void setFastMode(boolean fastMode) {
      this.faceTracker.setFastMode(fastMode);
      synchronized(this.lock) {
         this.faceTracker.reinitIfNeeded();
      }
   }

   void setStability(int stability) {
      this.faceTracker.setStability(stability);
   }

   public int getDetectMode() {
      return this.faceTracker.getDetectMode();
   }

   public RTResultFace trackFace(FrameInput input) {
      return this.faceTracker.track(input);
   }

   public RtResultHair trackHair(FrameInput input) {
      // Hair tracking uses the rect of the first face from the latest trackFace call, or none when
      // no face was found.
      input.faceRect = this.faceTracker.getFaceCount() > 0 ? this.faceTracker.getFaceRects()[0] : null;
      return this.hairTracker.track(input);
   }
}
