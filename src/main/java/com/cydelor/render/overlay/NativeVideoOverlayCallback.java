package com.cydelor.render.overlay;

/**
 * How the render engine reports a video overlay event: its result code, event name and frame info.
 */
public interface NativeVideoOverlayCallback {
    void onOverlayShow(int ret, String event, long info);
}
