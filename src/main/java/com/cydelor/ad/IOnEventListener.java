package com.cydelor.ad;

import android.content.Context;

import java.util.Map;

/**
 * The interface to listen to events.
 */

public interface IOnEventListener {

    /**
     * Called when the sdk reports an event.
     *
     * @param context applicationContext
     * @param key     event key
     */
    void onEvent(Context context, String key);

    /**
     * Called when the sdk reports an event with parameters.
     *
     * @param context applicationContext
     * @param key     event key
     * @param param   event param
     */
    void onEvent(Context context, String key, Map<String, String> param);
}
