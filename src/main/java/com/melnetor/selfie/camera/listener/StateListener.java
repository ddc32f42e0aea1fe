package com.melnetor.selfie.camera.listener;

import com.melnetor.selfie.camera.GroupSceneState;

/**
 * Receives the state of the group scene the camera shows, each time it changes.
 */
public interface StateListener {
    void onStateChanged(GroupSceneState state);
}
