/*
 * Every overload ends in show(Context, CharSequence) with Toast.LENGTH_SHORT.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.widget.Toast;

/** Short toasts from a text or a string resource. */
public class ToastUtils {

    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The int overloads resolve the id through getString, which throws Resources.NotFoundException
     * for an unknown id.
     */
    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showShortToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showShortToast(Context context, CharSequence text) {
        show(context, text);
    }
}
