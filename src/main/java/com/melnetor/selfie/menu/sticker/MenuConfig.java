/*
 * A single shared store of per-item "seen" flags kept in the private "menu_config" preferences.
 * The first getInstance call fixes the context, and every later caller gets that same instance.
 */
package com.melnetor.selfie.menu.sticker;

import android.content.Context;
import android.content.SharedPreferences;

public class MenuConfig {

    private Context context;
    private SharedPreferences prefs = null;

    private static MenuConfig instance;

    private MenuConfig(Context context) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences("menu_config", Context.MODE_PRIVATE);
    }

    public static MenuConfig getInstance(Context context){
        if(instance == null) {
            instance = new MenuConfig(context);
        }
        return instance;
    }

    public void markSeen(String tag, int id) {
        prefs.edit().putBoolean(tag + id, false).apply();
    }

    /**
     * Keys join tag and id, so ("scene_new_icon_", 7) reads "scene_new_icon_7". A key that was
     * never marked defaults to true, meaning unseen.
     */
    public boolean isUnseen(String tag, int id) {
        return prefs.getBoolean(tag + id, true);
    }
}
