/*
 * Preferences wrapper over the MEMORY file that stores the last memory clean time in milliseconds,
 * reading 0 when never set.
 */
package com.plugin.memory;

import android.content.Context;

public class SharedPreferenceUtil extends com.plugin.util.util.SharedPreferenceUtil {

	public SharedPreferenceUtil(Context context) {
		super(context, "MEMORY");
	}

	public long getLastCleanTime() {
		return getLong("LOCKKEY_CLEAN_MEMORY_TIME", 0);
	}

	public void setLastCleanTime(long time) {
		putLong("LOCKKEY_CLEAN_MEMORY_TIME", time);
	}

}
