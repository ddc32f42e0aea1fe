/*
 * Shared names for Intent extras, Intent actions, window layout types, request types and result or
 * error codes, so that senders and receivers use the same strings and numbers. The values, not the
 * field names, are what travel in an Intent. Some fields share a value: TYPE_ID and TID are both
 * "tid", and LIST_ID and LID are both "lid". The two names in each pair therefore read the same
 * extra.
 */
package com.pelnefen.game.base.util;

import androidx.annotation.Keep;

@Keep
public class IntentConstant {
    /**
     * windows type :
     * 1   不包含status bar  与 title bar
     * 2 无状态栏  有titlebar
     * 3 有状态栏  无titlebar
     * 4 status bar  titlebar
     */
    public static final String WINDOW_TYPE = "window_type"; //intent  key

    /**
     * Values stored under WINDOW_TYPE. The numbers 1 to 4 must stay in line with the table in the
     * comment above.
     */
    public static final int TYPE_NO_STATUS_NO_TITLE = 1;
    public static final int TYPE_NO_STATUS_TITLE = 2;
    public static final int TYPE_STATUS_NO_TITLE = 3;
    public static final int TYPE_STATUS_TITLE = 4;

    /**
     * Intent action strings. ACTION_APP_ORIENTATION is a bare word, unlike the dotted com.mgc
     * actions.
     */
    public static final String ACTION_LETO_GAME = "com.mgc.leto.game";//启动游戏
    public static final String ACTION_MORE_GAME = "com.mgc.more.game";//更多游戏
    public static final String ACTION_APP_ORIENTATION = "app_orientation"; //横竖屏控制
    public static final String ACTION_EXIT_GAME = "com.mgc.exit.game";
    public static final String ACTION_LETO_GAMEBOX_10 = "com.mgc.leto.gamebox_10";

    /**
     * Values for the REQUEST_TYPE extra: 1 means GET and 2 means POST.
     */
    public static final int REQUEST_TYPE_GET = 1;
    public static final int REQUEST_TYPE_POST = 2;

    public static final String REQUEST_TYPE = "REQUEST_TYPE";
    /**
     * Error codes are kept as Strings, so a code must be compared with string equality rather than
     * as an int.
     */
    public static final String CODE_RSA_KEY_ERROR = "1001";
    public static final String CODE_SESSION_ERROR = "1002";

    public static final String SCENE = "scene";
    public static final String APP_ID = "app_id";
    public static final String APP_PATH = "app_path";
    public static final String URL = "url";
    public static final String SRC_APP_ID = "src_app_id";
    public static final String SRC_APP_PATH = "src_app_path";
    public static final String IS_BIG_GAME = "is_big_name";
    public static final String APP_TYPE = "APP_TYPE";
    public static final String PACKAGE_NAME = "package_name";
    public static final String GAME_NAME = "game_name";
    public static final String GAME_ICON = "game_icon";
    public static final String SHARE_URL = "share_url";
    public static final String SHARE_MSG = "share_msg";
    public static final String SHARE_TITLE = "share_title";
    public static final String PACKAGE_TYPE = "package_type";
    public static final String CUSTOM_URL = "c_url";
    public static final String IS_CPS_GAME = "is_cps_game";
    public static final String MORE_POSITION = "more_btn_pos";
    public static final String SRC_MORE_POSITION = "src_more_btn_pos";
    public static final String SHARE_TYPE = "share_type";
    public static final String IS_STANDALONE = "is_standalone_game";
    public static final String TYPE = "type";
    /**
     * Duplicates the value of TID below. Changing one name's string without the other would split
     * readers and writers.
     */
    public static final String TYPE_ID = "tid";
    public static final String LIST_ID = "lid";
    public static final String SRC_IN_GAME_BOX = "src_in_game_box";
    public static final String INIT_CAT_INDEX = "init_cat_index";
    public static final String SPLASH_URL = "splash_url";
    public static final String APK_URL = "apk_url";
    public static final String SEP_MARGIN_LEFT = "sep_margin_left";
    public static final String SEP_MARGIN_RIGHT = "sep_margin_right";
    public static final String TITLE = "title";
    public static final String TITLE_BAR_BG = "title_bg";
    public static final String CLIENT_KEY = "client_key";
    public static final String MODEL = "model";
    public static final String THIRD_USER_ID = "third_user_id";
    public static final String THIRD_USER_TOKEN = "third_user_token";
    public static final String TITLE_NAME = "titleName";
    public static final String IS_KP_AD = "is_kp_ad";
    public static final String SHOW_KP_AD = "show_kp";
    public static final String SHOW_LOADING = "show_loading";
    public static final String IS_COLLECT = "is_collect";
    public static final String DATA_TYPE = "dt";
    public static final String LIST_TYPE = "lt";
    public static final String USER_ID = "user_id";
    public static final String IS_MORE = "is_more";
    public static final String SHOW_TITLE_BAR = "show_title_bar";
    public static final String ORIENTATION_TYPE = "ORIENTATION_TYPE";

    public static final String COMPACT = "compact";
    public static final String LID = "lid";
    public static final String TID = "tid";
    public static final String EXTRA_APPCONFIG = "appconfig";
    public static final String FAVORITE_TAB_INDEX = "favorite_tab";

    /**
     * Negative int codes for the outcome of a payment: -2 for cancel, -1 for failure.
     */
    public static final int CODE_PAY_CANCEL = -2;
    public static final int CODE_PAY_FAIL = -1;

    /**
     * A String code like CODE_RSA_KEY_ERROR and CODE_SESSION_ERROR.
     */
    public static final String CODE_USER_EXIST_ERROR = "501";

}
