/*
 * Deprecated callback that receives an integer state and a ready signal.
 */
package com.cydelor.nativeslide;

@Deprecated
public interface NativeSlideCallback {
    void onState(int state);
    void onReady();
}
