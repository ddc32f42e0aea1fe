/*
 * Decides whether a resource is unlocked by scanning a semicolon-separated id list kept in
 * preferences.
 */
package com.cydelor.advanceditor.editbase.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * 解锁工具
 * 
 */
public class UnlockUtil {

	/** 是否已经解锁指定item 检查思路：从SharePreference中，做所有id和待解锁id的字符匹配 */
	public static boolean isUnlocked(Context context, String resourceId) {
		String unlockedRes = (String) PrefsUtil.getPref(context, "sp_key_unlock_resource", "");
		if (TextUtils.isEmpty(unlockedRes)) {
			return false;
		}
		String parts[] = unlockedRes.split(";");
		if (parts == null || parts.length == 0) {
			return false;
		}
		return indexOf(parts, resourceId) != -1;
	}

	private static int indexOf(String[] strings, String search) {
		int index = 0;
		for (String s : strings) {
			// An entry matches when it starts with the id or equals it ignoring case, so a stored
			// "abc_1" unlocks "abc"; empty entries from ";;" are skipped.
			if (!TextUtils.isEmpty(s) && (s.startsWith(search) || s.equalsIgnoreCase(search))) {
				return index;
			}
			index++;
		}
		return -1;
	}

}
