/*
 * Persists the camera screen's settings in the private preferences file camera_config_pref. It
 * stores the collage index, touch capture, the delay timer, beauty values, makeup progress and
 * selection, several tip and dot flags, and a list of used makeup entries. Writes go through
 * SharedPrefsUtil.putValueInFile. Reads use a SharedPreferences handle opened on first use, under
 * the same file name. Callers reach one shared instance through getInstance, and each getter
 * returns a fixed default when its key was never written.
 */
package com.melnetor.selfie.camera;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnetor.selfie.widget.beautyAdjustView.BeautyValueUtils;
import com.melnetor.util.SharedPrefsUtil;

public class CameraConfig {

    /**
     * Set on the first getInstance call and returned from then on; the Context passed to later
     * calls is ignored.
     */
    private static CameraConfig instance;
    private Context context;
    private int flag = 0x01;
    public static CameraConfig getInstance(Context context){
        if (instance == null) {
            instance = new CameraConfig(context);
        }
        return instance;
    }

    private CameraConfig(Context context) {
        this.context = context;
    }

    /**
     * Opened lazily by whichever accessor runs first, which is why every method re-checks it for
     * null.
     */
    private SharedPreferences prefs = null;

    /**
     * Opens prefs for later reads. The write itself is handed to SharedPrefsUtil with the file
     * name, the same name the getters read from.
     */
    private void putBoolean(String key, boolean value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }
        SharedPrefsUtil.putValueInFile(context, "camera_config_pref", key, value);
    }

    private void putInt(String key, int value) {

        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }
        SharedPrefsUtil.putValueInFile(context, "camera_config_pref", key, value);
    }


    private void putString(String key, String value) {

        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }
        SharedPrefsUtil.putValueInFile(context, "camera_config_pref", key, value);
    }

    public void setLastFilterPath(String filterPath) {
        putString("lastFilterPath", filterPath);
    }

    /**
     * Returns 1 when no index has been stored. setLastCollageIndex never stores a value below 0.
     */
    public int getLastCollageIndex() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }

        return prefs.getInt("lastCollageIndex", 1);
    }

    public void setLastCollageIndex(int lastCollageIndex) {
        // Negative indexes are stored as 0, so -3 becomes 0.
        if (lastCollageIndex < 0)
            lastCollageIndex = 0;
        putInt("lastCollageIndex", lastCollageIndex);
    }

    public boolean isTouchCapture() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("isTouchCapture", false);
    }

    public void setTouchCapture(boolean touchCapture) {
        putBoolean("isTouchCapture", touchCapture);
    }

    public int getDelayCaptureTimer() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }
        return prefs.getInt("delayCaptureTimer", 0);
    }

    public void setDelayCaptureTimer(int delayCaptureTimer) {
        putInt("delayCaptureTimer", delayCaptureTimer);
    }

    /**
     * Stores the value under the key's decimal text, so key 4 becomes "4". getBeautyValue reads
     * these keys and clearKeyValues deletes "0" to "10".
     */
    public void putIntByKey(int key, int value) {
        putInt(String.valueOf(key), value);
    }

    public void setMakeupProgress(int type, int progress) {
        putInt("makeup_progress_" + type, progress);
    }

    public void setMakeupSelectedIndex(int type, int index){
        putInt("makeup_selected_index_" + type, index);
    }

    public int getBeautyValue(int key) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }

        // Used when nothing is stored under this key, so a key removed by clearKeyValues falls
        // back to this default.
        int v = BeautyValueUtils.lookupDefault(true, key);
        return prefs.getInt(String.valueOf(key), v);
    }

    /**
     * type: 0 ~ 4: A, B, C, D, 美瞳
     * <p>
     * API: 1.分别设置 2. 分别读取
     */
    public int getMakeupProgress(int type) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }

        //默认：A\B\C\D 70; 美瞳 60
        int v = 0;
        // Any type outside 0 to 4 keeps the default of 0.
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
                v = 70;
                break;
            case 4:
                v = 60;
                break;
        }

        return prefs.getInt("makeup_progress_" + type, v);
    }

    /**
     * Removes types 0 to 4, the same range that getMakeupProgress has defaults for, so each type
     * reads back as 70 or 60 afterwards.
     */
    public void clearMakeupProgress() {
        for (int i = 0; i < 5; i++) {
            String fileName = "makeup_progress_" + i;
            SharedPrefsUtil.removeValueFromFile(context, "camera_config_pref", fileName);
        }
    }

    /**
     * An unset type reports 0, which hasAnyMakeupSelected treats as no selection.
     */
    public int getMakeupSelectedIndex(int type) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }

        int v = 0;


        return prefs.getInt("makeup_selected_index_" + type, v);
    }

    /**
     * Removes keys "0" to "10", the numeric keys written by putIntByKey, so getBeautyValue returns
     * its defaults for them. A numeric key above 10 survives.
     */
    public void clearKeyValues() {
        if (prefs == null)
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);

        for (int i = 0; i < 11; i++) {
            prefs.edit().remove(String.valueOf(i)).apply();
        }
    }

    public boolean isBeautyEnabled() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("beauty_status", false);
    }

    public void setBeautyEnabled(boolean enabled) {
        putBoolean("beauty_status", enabled);
    }

    /**
     * Checks types 0 to 4 only, so an index stored for type 5 or above is ignored.
     */
    public boolean hasAnyMakeupSelected() {
        for (int i = 0; i < 5; i++) {
            if (getMakeupSelectedIndex(i) != 0)
                return true;
        }
        return false;
    }

    public void setBeautyNewFlag(boolean enabled) {
        putBoolean("beauty_new_flag_status", enabled);
    }

    public boolean isBeautyNewFlag() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("beauty_new_flag_status", false);
    }

    public void setMakeupDotStatus(boolean enabled) {
        putBoolean("make_up_dot_status", enabled);
    }

    public boolean isMakeupDotStatus() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("make_up_dot_status", false);
    }

    /**
     * Keeps used entries as one string, each entry ending in ';'. Adding "A" then "B" stores
     * "A;B;", and adding "A" again leaves it unchanged.
     */
    public void addMakeupUsed(String type) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }
        String v = prefs.getString("make_up_used", "");
        if (v.isEmpty()) {
            putString("make_up_used", type + ";");
            return;
        }

        // Matches a whole entry between separators, so with "AB;" stored, "A" is still added.
        if (!(";" + v).contains(";" + type + ";")) {
            putString("make_up_used", v + type + ";");
        }
    }

    public boolean isMakeupUsed(String type) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }
        String v = prefs.getString("make_up_used", "");
        if (v.isEmpty()) {
            return false;
        }
        // Same whole-entry test: "A" does not count as used when only "AB;" is stored.
        return (";" + v).contains(";" + type + ";");
    }

    public void removeMakeupUsed(String type) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }

        String v = prefs.getString("make_up_used", "");
        if (v.isEmpty()) {
            return;
        }
        // Example: with "A;B;" stored, removing "A" turns ";A;B;" into ";B;", and dropping the
        // leading ';' stores "B;". Removing the only entry stores an empty string, which later
        // reads treat as an empty list.
        if ((";" + v).contains(";" + type + ";")) {
            // Removes the entry equal to type, leaving a longer entry such as "XA;" intact.
            String v2 = (";" + v).replace(";" + type + ";", ";").substring(1);
            putString("make_up_used", v2);
        }

    }

    /**
     * Deletes the whole used list at once by editing prefs directly.
     */
    public void clearMakeupUsed() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }

        prefs.edit().remove("make_up_used").apply();
    }

    public void setShortRecordTips(boolean enabled) {
        putBoolean("shortrecord_tips_status", enabled);
    }

    public boolean isShortRecordTips() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("shortrecord_tips_status", false);
    }

    public void setCollageTips(boolean enabled) {
        putBoolean("collage_tips_status", enabled);
    }

}
