/*
 * Thin wrappers over android.util.Base64 that always pass NO_WRAP, so encoded output is a single
 * line without line breaks.
 */
package com.pelnefen.game.base.util;

import android.util.Base64;

import androidx.annotation.Keep;

@Keep
public class Base64Util {
	public static final String CHARACTER = "utf-8";

	public static String encode(String s) {
		return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
	}
	
	public static String encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static byte[] decode(String s) {
		return Base64.decode(s.getBytes(), Base64.NO_WRAP);
	}

}
