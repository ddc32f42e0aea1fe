/*
 * Shows toasts by text or by string resource, with the length given by the caller.
 */
package com.ixtanex.hz.selfportrait.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void show(Context context, int duration, String text) {
		Toast.makeText(context, text, duration).show();
	}

	public static void show(Context context, int duration, int resId) {
		Toast.makeText(context, resId, duration).show();
	}

	public static void showToast(Context context, int resId) {
		show(context, Toast.LENGTH_SHORT, resId);
	}
}
