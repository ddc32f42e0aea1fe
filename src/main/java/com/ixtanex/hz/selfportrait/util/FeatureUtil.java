/*
 * Reads the stored feature flag that the Application copies into AppState at start.
 */
package com.ixtanex.hz.selfportrait.util;

import android.content.Context;

public class FeatureUtil {
	private static final String PREFS = "feature";

	public static boolean isEnabled(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("enabled", false);
	}
}
