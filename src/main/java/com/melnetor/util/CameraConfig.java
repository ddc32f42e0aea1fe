/*
 * A single lazily created instance wraps the private "camera_config" preferences. Each setter
 * writes through apply(), so readers see the value at once while it is saved to disk in the
 * background.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's stored settings (SharedPreferences "camera_config"): the user's country code, the set
 * of countries the server names, and plain flags by key.
 */
public class CameraConfig {
    private static CameraConfig instance;
    private final SharedPreferences prefs;

    private CameraConfig(Context context) {
        // Using the application context keeps the singleton from holding on to the activity or
        // service that first asked for it.
        prefs = context.getApplicationContext().getSharedPreferences("camera_config", Context.MODE_PRIVATE);
    }

    public static synchronized CameraConfig getInstance(Context context) {
        if (instance == null) {
            instance = new CameraConfig(context);
        }
        return instance;
    }

    public String getCountryCode() {
        return prefs.getString("country_code", "");
    }

    public void setCountryCode(String countryCode) {
        prefs.edit().putString("country_code", countryCode).apply();
    }

    public void setCountrySet(Set<String> countries) {
        // Stores a copy, so later changes to the caller's set don't reach the stored one.
        prefs.edit().putStringSet("country_set", new HashSet<>(countries)).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
