/*
 * Stores sticker-server responses as JSON strings in SharedPreferences and fills them from bundled
 * assets on first use. Scene lists, per-scene sticker lists and their timestamps share one
 * preferences file, opened lazily from the stored context or the application context. A one-time
 * clear flag lives in a separate file. init does the one-time wipe and then starts a background
 * thread that copies the assets into the config. The readers return empty strings, 0 or -1, or
 * null lists when nothing is stored.
 */
package com.cydelor.sticker.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.melnetor.app.AppContext;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydelor.common.storage.SharedStorage;
import com.cydelor.common.utils.Logger;
import com.cydelor.sticker.server.response.Scene;
import com.cydelor.sticker.server.response.Sticker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class StickerCache {
    /**
     * This is the lazily opened "sticker_server_config" file that holds every JSON and timestamp
     * key. It stays null until a context is available.
     */
    private SharedPreferences configPrefs = null;
    /**
     * This is a separate "sticker_server_switch" file, so clearConfig leaves the one-time clear
     * flag as it is.
     */
    private SharedPreferences switchPrefs = null;
    private Context context;

    public StickerCache() {
    }

    public static StickerCache getInstance() {
        return StickerCache.InstanceHolder.instance;
    }

    /**
     * The flag is set to false before the wipe, so the wipe runs on the first init only. Because
     * clearConfig empties the scene JSON, the asset load that follows fills it again.
     */
    public void init(Context context) {
        this.context = context;
        if (this.shouldClearCache()) {
            this.disableClearCache();
            SharedStorage.getDefault(this.getContext()).put("sticker", (List) null);
            this.clearConfig();
        }

        this.loadCacheFromAssets();
    }

    public Context getContext() {
        // Falls back to the application-wide context when init has not stored one.
        return this.context != null ? this.context : AppContext.get();
    }

    public void saveSceneJson(String json) {
        if (this.getConfigPrefs() != null) {
            Editor edit = this.getConfigPrefs().edit();
            edit.putString("list_scene_json", json);
            edit.apply();
        }
    }

    public String getSceneJson() {
        return this.getConfigPrefs() == null ? "" : this.getConfigPrefs().getString("list_scene_json", "");
    }

    public void saveStickerJson(int sceneId, String json) {
        if (this.getConfigPrefs() != null) {
            Editor edit = this.getConfigPrefs().edit();
            // Each scene gets its own key, so scene 12 is stored under "list_sticker_json_12".
            // Writes use apply, so they reach disk asynchronously.
            edit.putString("list_sticker_json_" + sceneId, json);
            edit.apply();
        }
    }

    public String getStickerJson(int sceneId) {
        return this.getConfigPrefs() == null ? "" : this.getConfigPrefs().getString("list_sticker_json_" + sceneId, "");
    }

    public void clearConfig() {
        if (this.getConfigPrefs() != null) {
            this.getConfigPrefs().edit().clear().apply();
        }

    }

    public boolean shouldClearCache() {
        if (this.switchPrefs == null && this.getContext() != null) {
            this.switchPrefs = this.getContext().getSharedPreferences("sticker_server_switch", 0);
        }

        // Returns true both when no context exists and when the flag was never written, so a fresh
        // install wipes once.
        return this.switchPrefs == null ? true : this.switchPrefs.getBoolean("clear_cache_switch", true);
    }

    public void disableClearCache() {
        if (this.switchPrefs == null && this.getContext() != null) {
            this.switchPrefs = this.getContext().getSharedPreferences("sticker_server_switch", 0);
        }

        if (this.switchPrefs != null) {
            Editor editor = this.switchPrefs.edit();
            editor.putBoolean("clear_cache_switch", false);
            editor.apply();
        }

    }

    public void saveAllStickersJson(String json) {
        if (this.getConfigPrefs() != null) {
            Editor edit = this.getConfigPrefs().edit();
            // This key is the same one saveStickerJson(-1000, json) writes, and getAllStickers
            // reads it back.
            edit.putString("list_sticker_json_-1000", json);
            edit.apply();
        }
    }

    /**
     * Parses the list stored under scene id -1000 and tags every sticker with scene id "-1000".
     * Returns null when nothing is stored.
     */
    public List<Sticker> getAllStickers() {
        String json = this.getStickerJson(-1000);
        if (!TextUtils.isEmpty(json)) {
            List<Sticker> stickers = (List) (new Gson()).fromJson(json, (new TypeToken<List<Sticker>>() {
            }).getType());
            if (stickers != null) {
                for (int i = 0; i < stickers.size(); ++i) {
                    (stickers.get(i)).setSceneId(String.valueOf(-1000));
                }
            }

            return stickers;
        } else {
            return null;
        }
    }

    private SharedPreferences getConfigPrefs() {
        if (this.configPrefs == null && this.getContext() != null) {
            this.configPrefs = this.getContext().getSharedPreferences("sticker_server_config", 0);
        }

        return this.configPrefs;
    }

    public void saveRequestTimestamp(long timestamp) {
        if (this.getConfigPrefs() != null) {
            this.getConfigPrefs().edit().putLong("request_scene_time_stamp", timestamp).apply();
        }

    }

    public long getRequestTimestamp() {
        return this.getConfigPrefs() == null ? 0L : this.getConfigPrefs().getLong("request_scene_time_stamp", 0L);
    }

    public void saveSceneTimestamp(int sceneId, long timestamp) {
        Logger.debug("CacheUtil", "id = " + sceneId + "  timestamp = " + timestamp);
        if (this.getConfigPrefs() != null) {
            this.getConfigPrefs().edit().putLong("scene_time_stamp_" + sceneId, timestamp).apply();
        }

    }

    public long getSceneTimestamp(int sceneId) {
        // A scene with no stored stamp gives -1. The value 0 comes back only when no preferences
        // can be opened.
        return this.getConfigPrefs() == null ? 0L : this.getConfigPrefs().getLong("scene_time_stamp_" + sceneId, -1L);
    }

    /**
     * Runs on a thread named "saveCacheUtil", so init returns before seeding finishes and early
     * readers may still see empty values.
     */
    private void loadCacheFromAssets() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Logger.debug("CacheUtil", "save cache start=" + System.currentTimeMillis());
                // Seeding is skipped whenever scene JSON already exists, so server data saved
                // earlier is not overwritten by the assets.
                if (TextUtils.isEmpty(StickerCache.this.getSceneJson())) {
                    InputStream sceneIn = null;
                    InputStream stickerIn = null;

                    try {
                        sceneIn = StickerCache.this.getContext().getAssets().open("cache/scene.json");
                        String sceneJson = StickerCache.readStream(sceneIn);
                        StickerCache.this.saveSceneJson(sceneJson);
                        stickerIn = StickerCache.this.getContext().getAssets().open("cache/sticker.json");
                        String stickerJson = StickerCache.readStream(stickerIn);
                        if (!TextUtils.isEmpty(sceneJson)) {
                            // The same sticker.json content is saved under every scene id listed
                            // in scene.json. For example, scenes 3 and 7 both get the full asset
                            // list, and it is saved once more under -1000.
                            List scenes = (List) (new Gson()).fromJson(sceneJson, (new TypeToken<List<Scene>>() {
                            }).getType());

                            for (int i = 0; i < scenes.size(); ++i) {
                                StickerCache.this.saveStickerJson(((Scene) scenes.get(i)).getSceneId(), stickerJson);
                            }
                        }

                        StickerCache.this.saveAllStickersJson(stickerJson);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (sceneIn != null) {
                            try {
                                sceneIn.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (stickerIn != null) {
                            try {
                                stickerIn.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

                Logger.debug("CacheUtil", "save cache end=" + System.currentTimeMillis());
            }
        }, "saveCacheUtil");
        thread.start();
    }

    /**
     * Joins the lines with their line breaks dropped and closes the given stream itself. On a read
     * error it returns whatever was read so far.
     */
    public static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return sb.toString();
    }

    /**
     * The instance is created when getInstance first touches this holder class, and JVM class
     * initialization makes that happen once.
     */
    private static class InstanceHolder {
        private static StickerCache instance = new StickerCache();

        private InstanceHolder() {
        }
    }
}
