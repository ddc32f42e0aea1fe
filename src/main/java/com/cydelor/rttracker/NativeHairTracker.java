/*
 * JNI bindings for the hair tracker library, which is loaded when the class is initialized. init
 * returns a handle that every other call takes until uninit. After track, results are read into
 * caller-supplied arrays.
 */
package com.cydelor.rttracker;

import android.content.Context;
import android.graphics.Rect;

final class NativeHairTracker {
   static {
      System.loadLibrary("HairTracker");
   }

   static native void getFaceMask(long handle, byte[] mask);

   static native void getHairRect(long handle, float[] hairRect);

   static native int getMaskHeight(long handle);

   static native int getMaskWidth(long handle);

   static native long init(Context context);

   static native void setDeflicker(long handle, boolean enabled);

   static native void track(long handle, byte[] data, int width, int height, Rect faceRect, int detectRotate, int imageRotate, boolean mirror);

   static native void uninit(long handle);
}
