/*
 * Receives group-scene events on the manager's handler thread, keyed to one registered nativeId.
 */
package com.cydelor.render.groupScene;

public interface OnGroupSceneChangeListener {
    void onGroupSceneInfoChanged(final GroupSceneState state, final int[][] indexes);

    void onGroupSceneInfoInit(final String sceneDir, final int voiceMagicType);

    void onGroupSceneStkInit(final String stkDir, final int voiceMagicType);
}
