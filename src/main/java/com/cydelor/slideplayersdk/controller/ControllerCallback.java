/*
 * Commands through which a controller is prepared, played, muted, set to a volume and finished.
 */
package com.cydelor.slideplayersdk.controller;

/**
 * <pre>
 *     @desc ： 引擎回调
 * </pre>
 */

public interface ControllerCallback {
    void prepare();

    void play();

    void setMuted(boolean mute);

    void setVolume(float volume);

    void finish();
}
