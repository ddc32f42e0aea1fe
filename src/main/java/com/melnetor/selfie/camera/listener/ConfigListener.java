/*
 * Callback receiving a GroupSceneState whenever the group-scene configuration changes.
 */
package com.melnetor.selfie.camera.listener;

import com.melnetor.selfie.camera.GroupSceneState;

public interface ConfigListener {
    void onConfigChanged(GroupSceneState config);
}
