/*
 * Wraps one native hair tracker handle and fills a reused RtResultHair with a mask sized by the
 * native side plus a hair rect. A frame without a face rect clears the existing mask instead of
 * tracking. With a zero handle, track returns null.
 */
package com.cydelor.rttracker;

import android.content.Context;

import com.cydelor.common.utils.Check;

import java.util.Arrays;

class HairTracker {
   private final RtResultHair result;
   private long nativeHandle;
   private int deflickerMode;
   private Context appContext;

   HairTracker(Context context) {
      this.nativeHandle = 0L;
      this.deflickerMode = 1;
      this.appContext = context.getApplicationContext();
      this.result = new RtResultHair();
      this.initTracker();
   }

   void initTracker() {
      if (this.nativeHandle == 0L) {
         this.nativeHandle = NativeHairTracker.init(this.appContext);
      }

   }

   void releaseTracker() {
      if (this.nativeHandle != 0L) {
         NativeHairTracker.uninit(this.nativeHandle);
         this.nativeHandle = 0L;
      }

   }

   void setDeflickerMode(int dfm) {
      this.deflickerMode = dfm;
      if (this.nativeHandle != 0L) {
         // Only 0 and 1 are accepted. Other values are stored but fail the assertion, and with no
         // handle nothing is sent.
         if (dfm == 0) {
            NativeHairTracker.setDeflicker(this.nativeHandle, false);
         } else if (dfm == 1) {
            NativeHairTracker.setDeflicker(this.nativeHandle, true);
         } else {
            Check.assertTrue(false);
         }
      }

   }

   RtResultHair track(FrameInput input) {
      if (this.nativeHandle == 0L) {
         return null;
      } else {
         this.result.valid = false;
         // Before any mask exists, tracking runs even when faceRect is null. After that, a missing
         // rect zeroes the previous mask and hair rect and leaves valid false.
         if (input.faceRect == null && this.result.mask != null) {
            this.clearMask(this.result.width, this.result.height);
         } else {
            NativeHairTracker.track(this.nativeHandle, input.data, input.width, input.height, input.faceRect, input.detectRotate, input.imageRotate, input.mirror);
            // The mask is resized from the native dimensions before getFaceMask fills it, so the
            // array is large enough.
            this.resizeMask(NativeHairTracker.getMaskWidth(this.nativeHandle), NativeHairTracker.getMaskHeight(this.nativeHandle));
            NativeHairTracker.getHairRect(this.nativeHandle, this.result.hairRect);
            NativeHairTracker.getFaceMask(this.nativeHandle, this.result.mask);
            this.result.detectRotate = input.detectRotate;
            this.result.imageRotate = input.imageRotate;
            this.result.isMirror = input.mirror;
            this.result.valid = true;
         }

         return this.result;
      }
   }

   private void clearMask(int w, int h) {
      int maskSize = w * h;

      for(int i = 0; i < maskSize; ++i) {
         this.result.mask[i] = 0;
      }

      Arrays.fill(this.result.hairRect, 0.0F);
   }

   private void resizeMask(int w, int h) {
      int maskSize = w * h;
      // The array only grows, and a smaller mask reuses the larger buffer. So width times height,
      // not the array length, gives the number of valid bytes.
      if (this.result.mask == null || this.result.mask.length < maskSize) {
         this.result.mask = new byte[maskSize];
      }

      this.result.width = w;
      this.result.height = h;
   }
}
