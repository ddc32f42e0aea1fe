/*
 * Process-wide store for camera settings in the "camera_config_pref" preferences file. Writes go
 * through SharedPrefStore.putObject, and reads use a SharedPreferences handle that every method
 * opens lazily. Settings cover collage index, capture options, beauty levels keyed by function id,
 * makeup progress and selection per type, a semicolon-joined list of used makeup ids, and several
 * status flags. Beauty levels use the id's decimal string as key, so setIntByKey, getBeautyLevel
 * and clearIndexes must agree on that key space.
 */
package com.melnetor.selfie.camera;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnetor.helper.SharedPrefStore;

public class CameraConfigPrefs {

    private Context context;
    /**
     * Null until first use; each accessor opens it before reading, including write helpers whose
     * write does not use it.
     */
    private SharedPreferences prefs = null;
    private int collageIndex = 1;
    /**
     * Created by the first getInstance call and kept for the life of the process; later calls
     * ignore the context they pass.
     */
    private static CameraConfigPrefs instance;
    private CameraConfigPrefs(Context context) {
        this.context = context;
    }

    /**
     * The null check and assignment are not synchronized.
     */
    public static CameraConfigPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new CameraConfigPrefs(context);
        }
        return instance;
    }

    private void putPrefInt(String key, int value) {
        if (prefs == null)
            prefs = context.getSharedPreferences("camera_config_pref",
                    Context.MODE_PRIVATE);
        SharedPrefStore.putObject(context, "camera_config_pref",
                key, value);
    }

    private void putPrefString(String key, String value) {
        if (prefs == null)
            prefs = context.getSharedPreferences("camera_config_pref",
                    Context.MODE_PRIVATE);
        SharedPrefStore.putObject(context, "camera_config_pref",
                key, value);
    }

    private void putPrefBoolean(String key, boolean value) {
        if (prefs == null)
            prefs = context.getSharedPreferences("camera_config_pref",
                    Context.MODE_PRIVATE);
        SharedPrefStore.putObject(context, "camera_config_pref",
                key, value);
    }

    public int getLastCollageIndex() {
        if (prefs == null)
            prefs = context.getSharedPreferences("camera_config_pref",
                    Context.MODE_PRIVATE);
        // Defaults to 1 when nothing has been stored.
        return prefs.getInt("lastCollageIndex", 1);
    }

    public void setLastCollageIndex(int index) {
        // Negative indexes are stored as 0, so -3 is saved as 0.
        if (index < 0) {
            index = 0;
        }
        putPrefInt("lastCollageIndex", index);
    }

    /**
     * Stores under the id's decimal string, for example id 7 under key "7", which is the key
     * getBeautyLevel reads and clearIndexes removes.
     */
    public void setIntByKey(int key, int value) {
        putPrefInt(String.valueOf(key), value);
    }

    public void setLastFilterPath(String path) {
        putPrefString("lastFilterPath", path);
    }

    public void setTouchCapture(boolean isTouchCapture) {
        putPrefBoolean("isTouchCapture", isTouchCapture);
    }

    public void setDelayCaptureTimer(int value) {
        putPrefInt("delayCaptureTimer", value);
    }

    public void setMakeupProgress(int type, int progress) {
        putPrefInt("makeup_progress_" + type, progress);
    }

    /**
     * The list is "id;" entries joined in order: with "" stored, adding "a" gives "a;", and adding
     * "b" next gives "a;b;". Membership matches a whole entry between separators.
     */
    public void addMakeupUsed(String id) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref",
                    Context.MODE_PRIVATE);
        }
        String old = prefs.getString("make_up_used", "");
        if (old.isEmpty()) {
            putPrefString("make_up_used", id + ";");
        } else if (!(";" + old).contains(";" + id + ";")) {
            putPrefString("make_up_used", old + id + ";");
        }
    }

    public void setBeautyStatus(boolean status) {
        putPrefBoolean("beauty_status", status);
    }

    public boolean isTouchCapture() {
        if (prefs == null)
            prefs = context.getSharedPreferences("camera_config_pref",
                    Context.MODE_PRIVATE);
        return prefs.getBoolean("isTouchCapture", false);
    }

    public int getDelayCaptureTimer() {
        if (prefs == null)
            prefs = context.getSharedPreferences("camera_config_pref",
                    Context.MODE_PRIVATE);
        return prefs.getInt("delayCaptureTimer", 0);
    }

    public int getBeautyLevel(int functionId) {
        if (prefs == null)
            prefs = context.getSharedPreferences("camera_config_pref",
                    Context.MODE_PRIVATE);
        // The fallback always uses BeautyConfig's initial progress with true as the first
        // argument, whatever camera is active.
        int defaultValue = com.melnetor.selfie.widget.beautyAdjustView.BeautyConfig.getInitialProgress(true,
                functionId);
        return prefs.getInt(String.valueOf(functionId), defaultValue);
    }

    public void setMakeupSelectedIndex(int type, int index) {
        putPrefInt("makeup_selected_index_" + type, index);
    }

    public void setBeautyNewFlag(boolean status) {
        putPrefBoolean("beauty_new_flag_status", status);
    }

    public boolean isMakeupUsed(String id) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref",
                    Context.MODE_PRIVATE);
        }
        String old = prefs.getString("make_up_used", "");
        if (old.isEmpty()) {
            return false;
        }
        if ((";" + old).contains(";" + id + ";")) {
            return true;
        }
        return false;
    }

    public int getMakeupProgress(int type) {
        if (prefs == null)
            prefs = context.getSharedPreferences("camera_config_pref",
                    Context.MODE_PRIVATE);
        int defaultValue = 0;
        // Defaults are 70 for types 0 to 3, 60 for type 4 and 0 for any other type.
        if (type == 0 || type == 1 || type == 2 || type == 3) {
            defaultValue = 70;
        } else if (type == 4) {
            defaultValue = 60; // 默认60%
        }
        return prefs.getInt("makeup_progress_" + type, defaultValue);
    }

    public void clearMakeupProgress() {
        // Only types 0 to 4 are cleared, the same range hasAnyMakeupSelected checks.
        for (int i = 0; i < 5; ++i) {
            SharedPrefStore.remove(context, "camera_config_pref", "makeup_progress_"+i);
        }
    }

    public void removeMakeupUsed(String id) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref",
                    Context.MODE_PRIVATE);
        }
        String old = prefs.getString("make_up_used", "");
        if (old.isEmpty()) {
            return;
        }
        if ((";" + old).contains(";" + id + ";")) {
            // Removes the entry equal to id, so with "a;b;" stored, removing "a" leaves "b;".
            putPrefString("make_up_used",(";" + old).replace(";" + id + ";", ";").substring(1));
        }
    }

    public void setMakeupDotStatus(boolean status) {
        putPrefBoolean("make_up_dot_status", status);
    }

    public int getMakeupSelectedIndex(int type) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref",
                    Context.MODE_PRIVATE);
        }
        return prefs.getInt("makeup_selected_index_" + type, 0);
    }

    public void clearIndexes(){
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref",
                    Context.MODE_PRIVATE);
        }
        // Removes keys "0" to "10", the ids written by setIntByKey; afterwards getBeautyLevel
        // falls back to BeautyConfig's initial progress.
        for (int i = 0; i < 11; i++) {
            prefs.edit().remove(String.valueOf(i)).apply();
        }
    }

    public void setShortRecordTips(boolean state) {
        putPrefBoolean("shortrecord_tips_status", state);
    }

    public void setCollageTipsStatus(boolean state) {
        putPrefBoolean("collage_tips_status", state);
    }

    public boolean isBeautyStatus() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref",
                    Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("beauty_status", false);
    }

    /**
     * Index 0 counts as no selection, which is also getMakeupSelectedIndex's default for a missing
     * key.
     */
    public boolean hasAnyMakeupSelected() {
        for (int i = 0; i < 5; ++i) {
            if (getMakeupSelectedIndex(i) != 0) {
                    return true;
            }
        }
        return false;
    }

    public boolean isBeautyNewFlag() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref",
                    Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("beauty_new_flag_status", false);
    }

    public boolean isMakeupDotStatus() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref",
                    Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("make_up_dot_status", false);
    }

    public void clearMakeupUsed() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref",
                    Context.MODE_PRIVATE);
        }
        // Removing the key empties the list, so isMakeupUsed returns false for every id
        // afterwards.
        prefs.edit().remove("make_up_used").apply();
    }

    public boolean isShortRecordTips() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref",
                    Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("shortrecord_tips_status", false);
    }

}
