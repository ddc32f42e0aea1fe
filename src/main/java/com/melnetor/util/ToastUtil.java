/*
 * Shows short toasts from a string resource id or a text; showToast, showToastRes and
 * showShortToast simply pass through to the two show overloads.
 */
package com.melnetor.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from a string resource or a text.
 */
public class ToastUtil {

    /**
     * Toast.makeText needs a thread with a Looper, so these calls normally come from the main
     * thread.
     */
    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showToastRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showShortToast(Context context, String text) {
        show(context, text);
    }
}
