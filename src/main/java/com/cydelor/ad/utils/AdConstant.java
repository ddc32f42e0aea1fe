/*
 * Names of the ad SDK's files: the bundled slot config in assets, and the cached server config and
 * switch table under the app's files, whose paths Cache.init sets.
 */
package com.cydelor.ad.utils;

import android.content.Context;

import java.io.File;

public class AdConstant {
    public static final String ASSET_AD_CONFIG = "ad_slot_config.json";
    public static final String SP_FILE = "share_data";

    public static class Cache {
        public static String FILE_AD_CONFIG;
        public static String FILE_AD_SWITCH;

        public static void init(Context context) {
            File dir = new File(context.getFilesDir(), "adsdk");
            dir.mkdirs();
            FILE_AD_CONFIG = new File(dir, "ad_config.json").getPath();
            FILE_AD_SWITCH = new File(dir, "ad_switch.json").getPath();
        }
    }
}
