/*
 * Log helpers taking a tag and a String.format pattern.
 */
package com.ixtanex.hz.selfportrait.util;

import android.util.Log;

public class LogUtil {

	public static void error(String tag, String format, Object... args) {
		Log.e(tag, String.format(format, args));
	}

	public static void warn(String tag, String format, Object... args) {
		Log.w(tag, String.format(format, args));
	}
}
