/*
 * Names the scenes a game can be launched from, each tied to an integer code that getValue
 * returns. safeValueOf maps a name to a scene regardless of case and falls back to DEFAULT.
 */
package com.vallavan.lib.leto;

import androidx.annotation.Keep;

@Keep
public enum LetoScene {
    DEFAULT(LetoConst.SCENE_UNKNOW), //未知
    TAB(LetoConst.SCENE_TAB),
    FEED(LetoConst.SCENE_FEED),
    CHAT(LetoConst.SCENE_CHAT),
    BANNER(LetoConst.SCENE_GAMECENTER_BANNER),
    GUESS_YOU_LIKE(LetoConst.SCENE_GUESE_YOU_LIKE),
    FAVORITE(LetoConst.SCENE_FAVORITE),
    PLAYED_LIST(LetoConst.SCENE_LATEST_PLAY),
    GAME(LetoConst.SCENE_GAME_TOP),
    GAMECENTER(LetoConst.SCENE_GAMECENTER),
    CATEGORY_LIST(LetoConst.SCENE_CATEGORY_LIST),
    /**
     * These codes are literals rather than LetoConst constants, and no scene uses 14.
     */
    VIDEO_STREAM(11), // 视频流
    COMPETITIVE_GAME_CENTER(12), // 竞技游戏中心
    LOCK_SCREEN_GAME(13), // 锁屏游戏
    LOCK_SCREEN_GAME_CENTER(15); // 锁屏游戏中心
    final int nativeInt;

    LetoScene(int nativeInt) {
        this.nativeInt = nativeInt;
    }

    public int getValue() {
        return nativeInt;
    }

    /**
     * "feed" gives FEED; a null or unknown name makes valueOf throw, so the method returns
     * DEFAULT.
     */
    public static LetoScene safeValueOf(String name) {
        try {
            return LetoScene.valueOf(name.toUpperCase());
        } catch (Throwable error) {
            return LetoScene.DEFAULT;
        }
    }
}
