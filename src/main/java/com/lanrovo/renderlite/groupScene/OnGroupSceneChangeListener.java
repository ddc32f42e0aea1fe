package com.lanrovo.renderlite.groupScene;

/**
 * Told of a group scene's set-up, its stickers' set-up and its state changes.
 */
public interface OnGroupSceneChangeListener {
    void onGroupSceneStkInit(String stkDir, int voiceMagicType);

    void onGroupSceneInfoInit(String sceneDir, int voiceMagicType);

    void onGroupSceneInfoChanged(GroupSceneState state, int[][] showIndex);
}
