package com.cydelor.render.groupScene;

/**
 * How the render engine reports a group scene (several stickers played as one scene): its set-up,
 * the sticker set-up inside it, which parts show, and changes of state.
 */
public interface NativeGroupSceneCallback {
    void onGroupSceneInfoInit(int id, String sceneDir, int bgmIndex, String bgmDir, int voiceMagicType);

    void onGroupSceneStkInit(int id, String stkDir, int bgmIndex, String bgmDir, int voiceMagicType);

    void onGroupSceneShow(int id, String sceneDir, int[] showSwitch);

    void onGroupSceneInfoChanged(int id, String sceneDir, int status, int[][] showIndex);
}
