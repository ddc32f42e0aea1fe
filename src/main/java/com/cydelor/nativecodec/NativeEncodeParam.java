package com.cydelor.nativecodec;

/**
 * The recording settings NativeEncodeEngine.startRecord hands to the native encoder; its fields are
 * read on the native side, and no Java caller sets any.
 */
public class NativeEncodeParam {
}
