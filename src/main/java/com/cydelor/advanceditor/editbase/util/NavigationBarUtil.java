/*
 * Detects an on-screen navigation bar and measures its height. On API 17+ detection compares the
 * display's full height with its usable height; older versions fall back to hardware key checks.
 * The height comes from the system dimension, or, for an Activity on API 21+, from the window's
 * bottom inset, which is cached in a static field as a fallback.
 */
package com.cydelor.advanceditor.editbase.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * 虚拟按键辅助工具类
 */
public class NavigationBarUtil {

	/** 是否存在虚拟按键栏 */
	public static boolean hasNavigationBar(Context context) {

		boolean hasNavigationBar = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // if sdk version >= 17
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			Point real = new Point();

			display.getSize(size);
			display.getRealSize(real);
			LogUtil.logError("NavigationBarUtil", "real y " + real.y + " y " + size.y);
			// A bar exists when the usable height is smaller than the real height; for example,
			// real 1920 and usable 1794 gives true.
			hasNavigationBar = real.y != size.y;
		} else {
			boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
			boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
			// Older devices are assumed to draw a bar only when they have neither a permanent menu
			// key nor a back key.
			hasNavigationBar = !hasMenuKey && !hasBackKey;
		}
		return hasNavigationBar;
	}

	/** 获取虚拟按键的高度 */
	public static int getNavigationBarHeight(Context context) {
		/** 判断是否存在虚拟按键 */
		if (!hasNavigationBar(context.getApplicationContext())) {
			return 0;
		}

		int vh;
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		vh = resources.getDimensionPixelSize(resourceId);

		if (context instanceof Activity) {
			if (Build.VERSION.SDK_INT >= 21) {
				// For activities, the live window inset replaces the value read from the resource.
				vh = getBottomInset((Activity) context);
			}
		}

		return vh;
	}

	private static int lastBottomInset;

	public static int getBottomInset(Activity activity) {
		Window window = activity.getWindow();
		View view = window.getDecorView();
		Class cls = view.getClass();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			WindowInsets insets = view.getRootWindowInsets();
			if (insets != null) {
				// The smaller of the two insets is used, so a hidden bar (system inset 0, stable
				// 126) yields 0.
				lastBottomInset = Math.min(insets.getStableInsetBottom(), insets.getSystemWindowInsetBottom());
				return lastBottomInset;
			}
		}
		try {

			// reads the decor view's hidden bottom inset via reflection
			Field field = cls.getDeclaredField("mLastBottomInset");
			field.setAccessible(true);
			lastBottomInset = field.getInt(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If reflection fails, this returns the value from the last successful call, or 0 if there
		// was none.
		return lastBottomInset;
	}

}
