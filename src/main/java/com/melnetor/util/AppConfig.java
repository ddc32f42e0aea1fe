package com.melnetor.util;

import com.melnetor.common.BuildConfig;

/**
 * App-wide switches and values for the web pages the app opens.
 */
public class AppConfig {
	public static final boolean DEBUG = BuildConfig.DEBUG;

	/** The current time in seconds, as the signed web requests carry it. */
	public static long getTimestamp() {
		return System.currentTimeMillis() / 1000;
	}
}
