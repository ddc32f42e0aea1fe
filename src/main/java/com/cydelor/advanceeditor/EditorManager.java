/*
 * Process-wide singleton holding the application context, a bitmap cache keyed by int, and a
 * preference flag for the face point guide. Callers share bitmaps by key through put, get and
 * remove. setContext must be called before either preference method, because both open the
 * preferences file lazily from the stored context.
 */
package com.cydelor.advanceeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.SparseArray;

public class EditorManager {
    private static EditorManager instance = null;
    private Context context = null;
    private SharedPreferences prefs = null;
    /**
     * 10 is only the initial capacity; the SparseArray grows as keys are added.
     */
    private SparseArray<Bitmap> bitmaps = new SparseArray<>(10);

    private EditorManager() {

    }

    public static EditorManager getInstance() {
        if (instance == null) {
            instance = new EditorManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void putBitmap(int key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    public Bitmap getBitmap(int key) {
        // Returns null for a key that was never put or has already been removed.
        return bitmaps.get(key);
    }

    public void removeBitmap(int key) {
        bitmaps.remove(key);
    }

    public boolean shouldShowFacePointGuide() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("advance_edit_config_pref", 0);
        }
        // Defaults to true, so the guide shows until disableFacePointGuide stores false.
        return prefs.getBoolean("face_point_guide", true);
    }

    public void disableFacePointGuide() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("advance_edit_config_pref", 0);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("face_point_guide", false);
        // apply writes to disk asynchronously, but the in-memory value changes at once, so an
        // immediate shouldShowFacePointGuide returns false.
        editor.apply();
    }
}
