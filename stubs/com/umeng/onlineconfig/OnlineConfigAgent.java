/*
 * Stand-in for Umeng's online configuration SDK (com.umeng.onlineconfig), which is not served
 * here: there is no configuration server, so an update leaves the app on its built-in values.
 */
package com.umeng.onlineconfig;

import android.content.Context;
import android.util.Log;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public void updateOnlineConfig(Context context) {
        Log.d("OnlineConfigAgent", "no online configuration; built-in values stay");
    }
}
