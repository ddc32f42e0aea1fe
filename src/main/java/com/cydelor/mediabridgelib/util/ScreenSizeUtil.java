package com.cydelor.mediabridgelib.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/** Screen size in pixels: what initScreenSize read, or the system display's until it is called. */
public class ScreenSizeUtil
{
	private static int sScreenWidth;
	private static int sScreenHeight;

	public static void initScreenSize(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		sScreenWidth = dm.widthPixels;
		sScreenHeight = dm.heightPixels;
	}

	public static int getScreenWidth()
	{
		return sScreenWidth > 0 ? sScreenWidth : Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight()
	{
		return sScreenHeight > 0 ? sScreenHeight : Resources.getSystem().getDisplayMetrics().heightPixels;
	}
}
