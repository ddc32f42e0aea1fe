package com.cydelor.nativecodec;

/**
 * What NativeVideoMuxer.mux reports its result through; the native side calls it, and no Java
 * caller hands one in.
 */
public interface NativeActionCallback {
}
