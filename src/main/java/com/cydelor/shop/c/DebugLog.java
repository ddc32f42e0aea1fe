package com.cydelor.shop.c;

import android.util.Log;

import java.util.HashMap;

/**
 * A simple convenience wrapper for the Android logging scheme. See {@link android.util.Log}.
 */
public class DebugLog {

	public static boolean enabled = true;


	/**
	 * Only created when enabled is true at class load; later changes to enabled do not create it.
	 */
	private static HashMap<String, Long> lastLogTimes;

	static {
		if (enabled) {
			DebugLog.lastLogTimes = new HashMap<String, Long>();
		}
	}

	/**
	 * @see android.util.Log#v(String, String)
	 */
	public static void logVerbose(String tag, String format, Object... args) {
		if (!DebugLog.enabled) {
			return;
		}

		// Without args the format string is logged as is, so a stray '%' does not throw.
		if (args != null && args.length > 0) {
			format = String.format(format, args);
		}
		Log.v(tag, "dev " + format);
	}



}
