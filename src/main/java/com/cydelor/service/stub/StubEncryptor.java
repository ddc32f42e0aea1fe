package com.cydelor.service.stub;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnetor.selfie.AppConfig;

/**
 * The app's online parameters (banner slots, links, switches), read by name from the preferences
 * file "online_params" where the configuration is kept; a parameter that was never delivered
 * reads as "".
 */
public class StubEncryptor {

    private static final StubEncryptor INSTANCE = new StubEncryptor();

    public static StubEncryptor getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        Context context = AppConfig.getInstance().appContext;
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences("online_params", Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    public String encode(String key) {
        return getString(key);
    }
}
