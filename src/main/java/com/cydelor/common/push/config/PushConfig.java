package com.cydelor.common.push.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.common.push.pushCore.PushManager;

/** The push topics last subscribed (language, time zone, country), kept in preferences. */
public class PushConfig {
    private static final PushConfig instance = new PushConfig();

    public static PushConfig getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return PushManager.getContext().getSharedPreferences("push_config", Context.MODE_PRIVATE);
    }

    public String getLastLanguage() {
        return prefs().getString("last_language", null);
    }

    public void setLastLanguage(String language) {
        prefs().edit().putString("last_language", language).apply();
    }

    public String getLastTimeZone() {
        return prefs().getString("last_timezone", null);
    }

    public void setLastTimeZone(String timeZone) {
        prefs().edit().putString("last_timezone", timeZone).apply();
    }

    /** "" until a code is saved: PushManager saves a new code only over a non-null one. */
    public String getCountryCode() {
        return prefs().getString("country_code", "");
    }

    public void saveCountryCode(String countryCode) {
        prefs().edit().putString("country_code", countryCode).apply();
    }
}
