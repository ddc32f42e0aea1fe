/*
 * Wraps one SharedPreferences file for the SDK. It stores per-slot response strings and cache
 * timestamps, along with a few global flags, a video position and an advertising id. The
 * constructor opens the file and creates one editor that every setter reuses. Each setter puts a
 * single value and commits it synchronously before returning. Slot-keyed values share one
 * namespace: the parent response uses the bare slot id as its key, while the child response and
 * the timestamp use suffixed keys.
 */
package com.elvivia.tva.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class to store data in sharedPreferences manager
 */
public class PreferenceManager {

    // Shared pref mode
    int mode = 0;
    // Context
    Context context;
    // Shared pref file name
    private static final String PREF_NAME = "elvivia_vid_ai";
    //variable stating is video caching enabled or not
    private static final String VIDEO_CACHING = "videoCaching";
    //variable stating video current position
    private static final String VIDEO_CURRENT_POSITION = "currentPosition";
    //variable stating whether tip dialog was shown or not
    private static final String TIP = "tip";
    //on activity resumed
    private static final String RESUMED_ACTIVITY = "resumedActivity";
    //google ads id
    private static final String GAID = "gaId";
    //saving parent response
    private static final String PARENT_RESPONSE = "parent_response";
    //saving child response
    private static final String CHILD_RESPONSE = "child_response";
    // Shared Preferences reference
    SharedPreferences prefs;
    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;

    /**
     * Constructor
     *
     * @param context context
     */
    public PreferenceManager(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        prefs = this.context.getSharedPreferences(PREF_NAME, mode);
        // One editor is kept for the object's lifetime; because each setter commits right after
        // its put, no change is left pending between calls.
        editor = prefs.edit();
    }

    /**
     * returns cache time
     */
    public long getCacheTime(String slotId) {
        // Slot "abc" reads key "abc_timestamp"; the result is 0 when nothing was stored, so a
        // caller comparing against the current time sees an unset slot as infinitely old.
        return prefs.getLong(slotId + "_timestamp", 0);
    }

    /**
     * set cache time
     */
    public void setCacheTime(String slotId, long time) {
        editor.putLong(slotId + "_timestamp", time);

        // commit() writes to disk on the calling thread and returns a success flag, which is
        // ignored here.
        editor.commit();
    }

    /**
     * returns parent response
     */
    public String getParentPlacementResponse(String slotId) {
        // The key is the slot id itself, with no suffix; when nothing is stored, the empty default
        // is returned rather than null.
        return prefs.getString(slotId, "");
    }

    /**
     * set parent response
     */
    public void setParentPlacementResponse(String slotId, String response) {
        editor.putString(slotId, response);
        editor.commit();
    }

    /**
     * returns child response
     */
    public String getChildPlacementResponse(String slotId) {
        // Slot "abc" uses key "abc_child_res", so child and parent responses for one slot never
        // overwrite each other.
        return prefs.getString(slotId + "_child_res", "");
    }

    /**
     * set child response
     */
    public void setChildPlacementResponse(String slotId, String response) {
        editor.putString(slotId + "_child_res", response);
        editor.commit();
    }

    /**
     * returns video caching enabled
     */
    public boolean isVideoCachingEnabled() {
        // Defaults to true, so caching counts as enabled until setVideoCaching(false) has been
        // stored.
        return prefs.getBoolean(VIDEO_CACHING, true);
    }

    /**
     * set video caching enabled
     *
     * @param videoCaching video caching
     */
    public void setVideoCaching(boolean videoCaching) {
        editor.putBoolean(VIDEO_CACHING, videoCaching);
        editor.commit();
    }

    /**
     * returns video current position
     */
    public int getVideoCurrentPosition() {
        // Returns 0 when no position has been saved yet.
        return prefs.getInt(VIDEO_CURRENT_POSITION, 0);
    }

    /**
     * set video current position
     *
     * @param currentPosition current position
     */
    public void setVideoCurrentPosition(int currentPosition) {
        // The message is built even when logging is off, because ElviviaLog only checks its switch
        // after the call.
        ElviviaLog.d("myLog", "stored position " + currentPosition);
        editor.putInt(VIDEO_CURRENT_POSITION, currentPosition);
        editor.commit();
    }

    /**
     * return if tip dialog was shown or not
     */
    public boolean getDisplayedTip() {
        // Defaults to true when the flag was never written.
        return prefs.getBoolean(TIP, true);
    }

    /**
     * set tip dialog was shown or not
     *
     * @param displayedTip displayedTip
     */
    public void setDisplayedTip(boolean displayedTip) {
        editor.putBoolean(TIP, displayedTip);
        editor.commit();
    }

    /**
     * return if activity was resumed or not
     */
    public boolean getResumedActivity() {
        // Defaults to false when the flag was never written.
        return prefs.getBoolean(RESUMED_ACTIVITY, false);
    }

    /**
     * set activity was resumed or not
     *
     * @param resumedActivity resumedActivity
     */
    public void setResumedActivity(boolean resumedActivity) {
        editor.putBoolean(RESUMED_ACTIVITY, resumedActivity);
        editor.commit();
    }


    /**
     * return gaId
     */
    public String getGaId() {
        // Unlike the other string getters, this one returns null until an id has been stored.
        return prefs.getString(GAID, null);
    }

    /**
     * set gaId
     *
     * @param gaId gaId
     */
    public void setGaId(String gaId) {
        editor.putString(GAID, gaId);
        editor.commit();
    }

}
