/*
 * Wraps Android logging behind a switch that is read from EditConfig once, at class load; when the
 * switch is off, every method returns at once. The format helpers pass their arguments through
 * String.format. startTimer and stopTimer share a key-to-start-time map, so a matched pair logs
 * the elapsed milliseconds under the Performance tag.
 */
package com.cydelor.advanceditor.editbase.util;

import android.util.Log;

import com.cydelor.advanceditor.editbase.EditConfig;

import java.util.HashMap;

/**
 * 提供获取log的增强版
 */

public class LogUtil {

	public static boolean enabled = EditConfig.getInstance().isEnabled();
	/**
	 * Created only when logging was enabled at class load.
	 */
	private static HashMap<String, Long> timers = null;

	static {
		if (enabled) {
			timers = new HashMap<String, Long>();
		}
	}

	/**
	 * 根据TAG，格式化字符串rawString，输出verbose日志
	 */
	public static void logVerbose(String tag, String rawString, Object... args) {
		if (!enabled)
			return;
		String output = rawString;
		if (args != null && args.length > 0) {
			output = String.format(rawString, args);
		}
		Log.v(tag, output);
	}

	/**
	 * 格式化错误日志
	 */
	public static void logError(String tag, String rawString, Object... args) {
		if (!enabled)
			return;
		if (args != null) {
			rawString = String.format(rawString, args);
		}
		Log.e(tag, rawString);
	}

	/**
	 * 开始执行一个key值对应的计时器
	 */
	public static void startTimer(String key) {
		if (!enabled)
			return;
		// A second start for a key that is already running is ignored, so the first start time is
		// kept.
		if (timers.containsKey(key))
			return;
		long t = System.currentTimeMillis();
		timers.put(key, t);
	}

	/**
	 * 中止key值对应的计时器，并打印计时的值log
	 */
	public static void stopTimer(String key) {
		if (!enabled)
			return;
		if (!timers.containsKey(key))
			return;
		long end = System.currentTimeMillis();
		Long start = timers.get(key);
		timers.remove(key);

		if (start == null)
			return;
		Log.v("Performance", key + " cost " + (end - start) + "ms");
	}
}
