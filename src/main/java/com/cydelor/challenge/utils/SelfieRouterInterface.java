package com.cydelor.challenge.utils;

import android.app.Activity;

import com.melnetor.analytics.StatHelper;
import com.melnetor.util.AppHelper2;

/** What the community screens ask of the host app: its event log and its sign-in screen. */
public class SelfieRouterInterface {

    public static void onEvent(String eventName) {
        StatHelper.onEvent(AppHelper2.getInstance().context, eventName);
    }

    /**
     * The sign-in screen belongs to the sign-in service, which is not rebuilt here (see
     * challenge.session.SessionManager): sign-in is refused, so no screen opens and no result comes
     * back.
     */
    public static void jumpToLoginActivity(Activity activity, int requestCode) {
    }
}
