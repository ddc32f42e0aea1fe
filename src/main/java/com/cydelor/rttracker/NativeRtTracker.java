/*
 * JNI bindings for the face tracker, loading RtFacialOutline before RtTracker. init returns a
 * handle that every other call uses until unInit. track fills the caller's per-face arrays and
 * returns a face count.
 */
package com.cydelor.rttracker;

import android.content.Context;
import android.graphics.Rect;

final class NativeRtTracker {
   static {
      System.loadLibrary("RtFacialOutline");
      System.loadLibrary("RtTracker");
   }

   static native long init(Context context, boolean debug, int threadCount, int frameRate, int maxFaces, boolean rectsProvided, int detectMode, boolean fastMode);

   static native int reset(long handle);

   static native int setStability(long handle, long stability);

   static native int setTrackMode(long handle, int mode);

   static native int track(long handle, byte[] data, int width, int height, int format, int detectRotate, Rect[] faceRects, int maxFaces, float[][] marks106, float[][] euler, float[][] marks3D, float[][] marks66, float[][] transAndScale, boolean rectsProvided, float[][] marksIris20);

   static native void unInit(long handle);
}
