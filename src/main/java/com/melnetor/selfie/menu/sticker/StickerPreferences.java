/*
 * Holds one shared SharedPreferences store ("menu_config") recording which items have been seen,
 * keyed by a prefix plus an integer id, for example "scene_new_icon_" and 12 give
 * "scene_new_icon_12".
 */
package com.melnetor.selfie.menu.sticker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 和贴纸素材相关的控制逻辑
 */
public class StickerPreferences {
    private SharedPreferences prefs = null;
    private Context context;
    private static StickerPreferences instance;

    private StickerPreferences(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("menu_config", Context.MODE_PRIVATE);
    }

    /**
     * Created lazily on first call. Later calls return the same instance and ignore their context
     * argument.
     */
    public static StickerPreferences getInstance(Context context) {
        if (instance == null)
            instance = new StickerPreferences(context);
        return instance;
    }

    public void markSeen(String prefix, int uniqueId) {

        // apply() updates the in-memory value at once and writes to disk in the background.
        prefs.edit().putBoolean(prefix + uniqueId, false).apply();
    }

    public boolean isUnseen(String prefix, int uniqueId) {
        // A key that was never written counts as unseen, so every id starts unseen until markSeen
        // stores false.
        return prefs.getBoolean(prefix + uniqueId, true);
    }
}
