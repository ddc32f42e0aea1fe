package com.lanrovo.renderlite.overlay;

/**
 * 特效展示回调，经 OverlayManager 的 Handler 投递
 */
public interface OverlayListener {

    /**
     * Called on the thread that created the OverlayManager, never directly from the native
     * callback thread.
     */
    void onShow(String event, long info);

}
