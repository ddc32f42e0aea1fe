/*
 * Shows short messages through one cached Toast reused for every call, so a new message replaces
 * the text of the previous one rather than queuing another toast.
 */
package com.cydelor.share.core;

import android.content.Context;
import android.widget.Toast;

import java.util.WeakHashMap;

/**
 * 共用單一 Toast 的顯示工具
 */
public class ToastUtil {

	private static WeakHashMap<String, Toast> toastCache = new WeakHashMap<String, Toast>();

	/**
	 * 在全應用內進行Toast的顯示
	 */
	public static void showToast(Context context, String message) {
		showFormattedToast(context, Toast.LENGTH_SHORT, "%s", message);
	}

	/**
	 * 與 showToast 方法相比，此方法接收一個字串資源 ID
	 */
	public static void showToastRes(Context context, int resid) {
		ToastUtil.showToast(context, context.getString(resid));
	}

	public static void showFormattedToast(Context context, int duration, String messageFormats, Object... args) {

		String poolKey = "";
		Toast toast = toastCache.get(poolKey);
		// Every message goes through String.format, so a literal percent sign in a format must be
		// written as %%; showToast passes its text as the argument, which is shown as it is.
		String message = String.format(messageFormats, args);

		if (toast == null) {
			// The constant key gives a single cache slot, so the Toast is built once with the
			// application context and the unformatted text; later calls only change its text.
			toast = Toast.makeText(context.getApplicationContext(), messageFormats, duration);// 建立介面
			toastCache.put(poolKey, toast);// 加入水池
		}

		toast.setText(message);// 設定文字
		toast.show();// 顯示Toast
	}
}
