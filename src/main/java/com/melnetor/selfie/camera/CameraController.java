package com.melnetor.selfie.camera;

/**
 * What the camera screen does for its menus: the sticker menu hands it the beauty range, hides or
 * shows the live effects, and asks it to refresh.
 */
public interface CameraController {
    void setRangeValue(int value);

    void setEffectsHidden(boolean hidden);

    void setRefreshing(boolean refreshing);
}
