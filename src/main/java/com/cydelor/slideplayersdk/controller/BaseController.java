package com.cydelor.slideplayersdk.controller;

import com.cydelor.slideplayersdk.manager.SPConfigManager;
import com.cydelor.slideplayersdk.model.SlideInfo;

/**
 * Combines playback callbacks and resource settings with size, status, renderer and config access
 * in one abstract base.
 */
public abstract class BaseController implements ControllerCallback, ResourceController {
    public abstract void setSize(int mWidth, int mHeight);

    public abstract int getStatus();

    public abstract SlideInfo getRenderer();

    public abstract SPConfigManager getConfigManager();

    /** Frame rate of a template that gives none. */
    public abstract void setFrameRate(int fps);

    /**
     * Seeks to time (ms); before the template is loaded it becomes the start position and false is
     * returned.
     */
    public abstract boolean seekTo(long time);
}
