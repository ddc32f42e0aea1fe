package com.cydelor.advanceditor.editbase.util;

import android.content.Context;
import android.widget.Toast;

import java.util.WeakHashMap;

public class ToastUtils {

    private static WeakHashMap<String, Toast> toastCache = new WeakHashMap<String, Toast>();

    public static void showToast(Context context, String text) {
        showFormattedToast(context, Toast.LENGTH_SHORT, "%s", text);
    }

    public static void showToastRes(Context context, int resid) {
        showToast(context, context.getString(resid));
    }

    public static void showFormattedToast(Context context, int duration, String text, Object... args) {
        // Every call uses the same key, so one Toast is shared and each new message replaces the
        // text of the previous one.
        String key = "";
        Toast toast = toastCache.get(key);

        // text goes through String.format, so a literal '%' in it must be written as "%%";
        // showToast passes its text as the argument, which is shown as it is.
        String message = String.format(text, args);

        boolean isNull = (toast == null);
        if (isNull) {
            toast = Toast.makeText(context.getApplicationContext(), text, duration);
            toastCache.put(key, toast);
        }

        toast.setText(message);
        toast.show();
    }

}
