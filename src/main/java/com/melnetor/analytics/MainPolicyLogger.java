/*
 * Reports that the main policy screen was shown, and which button was clicked under the parameter
 * key "click". Both use the application context.
 */
package com.melnetor.analytics;

import android.content.Context;

public class MainPolicyLogger extends StatHelper {
    public static void logMainPolicyShow(Context context) {
        onEvent(context.getApplicationContext(), "main_policy_show");
    }

    public static void logMainPolicyClick(Context context, String buttonName) {
        onEventWithParam(context.getApplicationContext(), "main_policy_click", "click", buttonName);
    }
}
