package com.cydelor.challenge.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import java.util.WeakHashMap;

/** The loading dialog of each screen, while a community request runs. */
public class LoadingDialogs {
    private static final WeakHashMap<Context, Dialog> DIALOGS = new WeakHashMap<>();

    public static void dismissLoading(Activity activity) {
        DialogUtil.close(DIALOGS.remove(activity));
    }

    public static boolean isShowing(Context context) {
        Dialog dialog = DIALOGS.get(context);
        return dialog != null && dialog.isShowing();
    }

    /** True while a dating session made at createTime (seconds) with ttl seconds left still runs. */
    public static boolean checkDatingTime(long createTime, long ttl) {
        return ttl > 0 && createTime != Long.MIN_VALUE && createTime + ttl > System.currentTimeMillis() / 1000;
    }
}
