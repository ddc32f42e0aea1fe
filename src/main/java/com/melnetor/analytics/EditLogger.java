/*
 * Sends edit-screen click events through StatHelper.onEventWithParam, putting the tab or item name
 * under the single parameter key "function".
 */
package com.melnetor.analytics;

import android.content.Context;

public class EditLogger extends StatHelper {

    public static void logEditTabClick(Context context, String tab) {
        onEventWithParam(context, "edit_tab_click", "function", tab);
    }

    public static void logEditBodyClick(Context context, String name) {
        onEventWithParam(context, "edit_body_click", "function", name);
    }
}
