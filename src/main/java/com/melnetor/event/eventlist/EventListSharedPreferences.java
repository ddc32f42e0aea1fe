package com.melnetor.event.eventlist;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The event list cached on the device: the server's JSON array under "eventGson". Ready once a list
 * has been stored, so a later visit shows it without asking the server.
 */
public class EventListSharedPreferences {
    private static final String NAME = "event_list";
    private final SharedPreferences mPreferences;

    public EventListSharedPreferences(Context context) {
        mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public boolean isReady() {
        return mPreferences.contains("eventGson");
    }

    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }
}
