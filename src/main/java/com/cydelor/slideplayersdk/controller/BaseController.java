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
}
