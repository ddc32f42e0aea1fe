/*
 * Shows toasts with a chosen duration, building the text with String.format; the convenience
 * methods pass "%s" with a plain or resource string. Before Android P one toast is reused through
 * a weak reference, so a new message replaces the visible one, and each toast is wrapped by
 * ToastHook. From P on, a new toast is made each time. lastToast is the only shared state.
 */
package com.melnetor.util;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ToastUtils {

    private static WeakReference<Toast> lastToast;

    /**
     * 显示短时间的提示
     *
     * @param context 上下文
     * @param message 提示信息
     */
    public static void showShort(Context context, String message) {
        showWithDuration(context, Toast.LENGTH_SHORT, "%s", message);
    }

    /**
     * 显示短暂的提示
     *
     * @param context 上下文
     * @param resId   提示文本资源ID
     */
    public static void showShortRes(Context context, int resId) {
        showShort(context, context.getString(resId));
    }

    /**
     * 显示长时间的提示
     *
     * @param context 上下文
     * @param message 提示信息
     */
    public static void showLong(Context context, String message) {
        showWithDuration(context, Toast.LENGTH_LONG, "%s", message);
    }

    /**
     * 显示长时间提示
     *
     * @param context 上下文
     * @param resId   资源ID
     */
    public static void showLongRes(Context context, int resId) {
        showLong(context, context.getString(resId));
    }


    /**
     * 显示指定时间的Toast
     *
     * @param context  上下文
     * @param duration Toast提示时长
     * @param resId    资源ID
     */
    public static void showRes(Context context, int duration, int resId) {
        showWithDuration(context, duration, "%s", context.getString(resId));
    }

    /**
     * The format string is only the initial text until setText replaces it. A "%" inside a message
     * prints as is because it arrives as an argument: showShort with "50%" formats "%s" with
     * "50%".
     */
    public static void showWithDuration(final Context context, final int duration, final String format, final Object... args) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String msg = String.format(format, args);
            Toast toast = Toast.makeText(context.getApplicationContext(), format, duration);
            toast.setText(msg);
            toast.show();
        } else {
            Toast toast = null;
            // The weak reference lets the cached toast be collected when unused, and a cleared
            // reference just leads to making a new one.
            WeakReference<Toast> lastToast = ToastUtils.lastToast;
            if (lastToast != null) {
                toast = lastToast.get();
            }

            String msg = String.format(format, args);
            if (toast == null) {
                toast = Toast.makeText(context.getApplicationContext(), format, duration);
                ToastUtils.lastToast = new WeakReference<>(toast);
            }

            toast.setText(msg);
            // The duration is set again because a reused toast may have been created with a
            // different one.
            toast.setDuration(duration);
            ToastHook.hookToast(toast);
            toast.show();
        }
    }
}
