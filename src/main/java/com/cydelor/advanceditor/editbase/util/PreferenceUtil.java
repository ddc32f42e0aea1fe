/*
 * Clears a flag by writing false for the key into a private preferences file; apply() updates
 * memory at once and writes to disk asynchronously.
 */
package com.cydelor.advanceditor.editbase.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference 基本使用包装工具
 */

public class PreferenceUtil {
	public static void clearFlag(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("FORNEWfuckture", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, false);
		editor.apply();
	}

}
