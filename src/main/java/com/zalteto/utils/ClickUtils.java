/*
 * Throttles clicks with one static timestamp shared by all views.
 */
package com.zalteto.utils;

import android.view.View;

/**
 * 防多次点击工具类，用于避免在短时间内多次点击同一控件。
 */
public class ClickUtils {
	private static long lastClickTime;

	/**
	 * 距上次调用超过300ms时返回true，并记录本次时间。
	 */
	public static boolean isFastClick(View view) {
		long currentTime = System.currentTimeMillis();
		// E.g. calls at 1000 and 1200 ms: the second returns false and still resets the timestamp.
		boolean isCliCk = currentTime - lastClickTime > 300;
		lastClickTime = currentTime;
		return isCliCk;
	}
}
