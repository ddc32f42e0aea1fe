/*
 * Static helpers: closing a stream while swallowing any failure, telling whether the active
 * network is connected, throwing on a false condition, and telling whether the default locale
 * writes right to left.
 */
package com.cydelor.mediabridgelib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;

import java.io.Closeable;
import java.util.Locale;

/** Small helpers shared by the editors: closing streams, network state, layout direction. */
public class CommonUtil
{
	public static final boolean DEBUG = false;

	public static void closeSilently(Closeable c)
	{
		if (c == null)
			return;
		try {
			// Catching Throwable swallows errors too, not only IOException.
			c.close();
		} catch (Throwable ignored) {
		}
	}

	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void Assert(boolean cond)
	{
		// Throws whether or not the JVM runs with assertions enabled.
		if (!cond)
			throw new AssertionError();
	}

	public static boolean isRtlLayout()
	{
		return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
	}
}
