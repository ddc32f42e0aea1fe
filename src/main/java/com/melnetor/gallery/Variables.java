/*
 * Shared gallery constants: the preference file and key names, intent extra keys, an edit-mode
 * value, and one mutable static directory used for thumbnail caching.
 */
package com.melnetor.gallery;

import java.io.File;

public class Variables {
    public static final String SP_NAME = "config_pref";
    public static final String SP_KEY_SETTING_HOME_OPEN = "setting_home_open";

    /**
     * This field is neither final nor initialised here, so it stays null until other code assigns
     * it.
     */
    public static File thumbnailCacheDir;
    public static final int EDIT_MODE_MAIN = 0;

    public static final String EXTRA_SWITCH_MODE = "extra_switch_mode";
    public static final String EXTRA_KEY_GO_TO_STICKER = "go_to_sticker";
    public static final String EXTRA_KEY_STICKER_TYPE = "sticker_type";
    public static final String EXTRA_KEY_MAKEUP_TYPE = "makeup_resfolder_name";
    public static final String EXTRA_KEY_FROM_SHARE = "fromShare";//true :从外部分享跳过来

}
