/*
 * Parses colour strings leniently. Empty or unparsable input returns a default, transparent unless
 * one is given, instead of throwing.
 */
package com.pelnefen.game.base.util;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class ColorUtil {

	private ColorUtil() {
	}

	public static int parseColor(String colorString) {
		return parseColor(colorString, Color.TRANSPARENT);
	}

	public static int parseColor(String colorString, int defaultColor) {
		if (TextUtils.isEmpty(colorString)) {
			return defaultColor;
		}

		// 将 #rgb 简写展开为 #rrggbb
		if (colorString.charAt(0) == '#' && colorString.length() == 4) {
			// Only the exact four-character '#rgb' form is expanded, e.g. '#f0a' becomes
			// '#ff00aa'. Other lengths go to Color.parseColor unchanged.
			char c1 = colorString.charAt(1);
			char c2 = colorString.charAt(2);
			char c3 = colorString.charAt(3);
			colorString = "#" + c1 + c1 + c2 + c2 + c3 + c3;
		}

		try {
			return Color.parseColor(colorString);
		} catch (Exception e) {
			return defaultColor;
		}
	}
}
