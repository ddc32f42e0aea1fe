package com.cydelor.render.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TextFormatUtils {

	/**
	 * Empty or null input gives null, not an empty string.
	 */
	public static String stripBom(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		// Removes one leading byte order mark so JSON parsing does not fail on it.
		if (content.charAt(0) == 0xFEFF) {
			content = content.substring(1);
		}
		return content;
	}

	/**
	 * Text starting with "{" after leading whitespace is parsed as an object, anything else as an
	 * array; invalid JSON gives null.
	 */
	public static String normalizeJson(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}

		try {
			if (json.trim().startsWith("{")) {
				return new JSONObject(json).toString();
			} else {
				return new JSONArray(json).toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String normalizePath(String path) {
		if (TextUtils.isEmpty(path)) {
			return path;
		}

		// Triple slashes are collapsed first; a single pass may still leave doubles, e.g. "////"
		// becomes "//".
		return path.replaceAll("///", "/").replaceAll("//", "/");
	}
}
