/*
 * Holds the integer codes and small enums the library shares: package source, event result, SDK
 * variant, app classification, launch scenes, on/off flags, placements for the "more" control and
 * request codes. @Keep stops code shrinking from removing or renaming these members.
 */
package com.vallavan.lib.leto;

import androidx.annotation.Keep;

@Keep
public class LetoConst {

    /**
     * Tells how a package was obtained; 0 means unknown.
     */
    public static final int PACKAGE_TYPE_UNKNOW = 0;
    public static final int PACKAGE_TYPE_CACHE = 1;
    public static final int PACKAGE_TYPE_DNOWLOAD = 2;
    public static final int PACKAGE_TYPE_UPDATE = 3;

    public static final int EVENT_SUCCESS = 0;
    public static final int EVENT_FAIL = 1;

    public static final int SDK_TYPE_DEFAULT = 1;
    public static final int SDK_TYPE_OVERSEAS = 2;

    /**
     * Classification codes are not consecutive: 7, then 10 to 12.
     */
    public static final int APP_CLASSIFY_MINI_GAME = 7;//小游戏
    public static final int APP_CLASSIFY_H5_GAME = 12;//H5游戏
    public static final int APP_CLASSIFY_H5_NOVEL = 10;//H5小说
    public static final int APP_CLASSIFY_H5_GAME_URL = 11;//H5网址

    /**
     * The scene codes behind LetoScene; their declaration order differs from their numeric order.
     */
    public static final int SCENE_UNKNOW = 0;
    public static final int SCENE_TAB = 1;//小游戏tab
    public static final int SCENE_FEED = 2;//gamecenter feed流
    public static final int SCENE_CHAT = 3;//会话框
    public static final int SCENE_GAMECENTER_BANNER = 4;
    public static final int SCENE_GAMECENTER = 9;//gamecenter
    public static final int SCENE_GAME_TOP = 8;
    public static final int SCENE_GUESE_YOU_LIKE = 5;

    public static final int SCENE_FAVORITE = 6;
    public static final int SCENE_LATEST_PLAY = 7;

    public static final int SCENE_CATEGORY_LIST = 10; //分类游戏列表

    /**
     * The enable flags use 1 for on and 2 for off, so 0 matches neither.
     */
    public static final int AD_ENABLED = 1;
    public static final int AD_DISABLED = 2;

    public static final int GUESS_YOU_LIKE_ENABLED = 1;
    public static final int GUESS_YOU_LIKE_DISABLED = 2;

    public enum SyncAccount {
        LOCAL,
        SERVER,
        ALL
    }

    public enum DataAccess {
        SECRET,
        UNSECRET
    }

    public static final int MORE_DISABLED = 2;
    public static final int MORE_ENABLED = 1;

    /**
     * -1 means no placement; 0 to 8 index a 3 by 3 grid row by row as row*3+column, so
     * MIDDLE_RIGHT is 1*3+2 = 5.
     */
    public static final int MORE_UNDEFINED_PLACE = -1;
    public static final int MORE_TOP_LEFT = 0;
    public static final int MORE_TOP_CENTER = 1;
    public static final int MORE_TOP_RIGHT = 2;
    public static final int MORE_MIDDLE_LEFT = 3;
    public static final int MORE_CENTER = 4;
    public static final int MORE_MIDDLE_RIGHT = 5;
    public static final int MORE_BOTTOM_LEFT = 6;
    public static final int MORE_BOTTOM_CENTER = 7;
    public static final int MORE_BOTTOM_RIGHT = 8;

    /**
     * Distinct request codes let permission results be told apart when they come back.
     */
    public static final int REQ_API_REQUEST_PERMISSION = 10000;
    public static final int REQ_REQUEST_SHORTCUT_PERMISSION = 10003;
    
    public static final String SDK_OPEN_TOKEN = "YOUR_SDK_OPEN_TOKEN";
}
