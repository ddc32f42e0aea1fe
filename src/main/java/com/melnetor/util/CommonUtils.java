/*
 * Static helpers for several jobs: closing streams and joining threads without checked exceptions,
 * running a task on TaskExecutor behind a progress dialog, counting launches and captures in
 * SharedPreferences, reading the current locale, and choosing a string from a JSON map keyed by
 * language. recordTotalLaunch and recordTotalCapture share the "TotalLaunchCount" preferences
 * file. pickLocalizedString calls getSystemLanguage and, when no key matches exactly, falls back
 * to getLocalizedValue.
 */
package com.melnetor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.AdInitializer;
import com.melnetor.TaskExecutor;
import com.melnetor.common.R;
import com.cydelor.common.utils.AppUtil;

import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

	/**
	 * Unlike the assert keyword, this check runs whether or not assertions are enabled.
	 */
	public static void assertTrue(boolean cond) {
		if (!cond) {
			throw new AssertionError();
		}
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		// Any Throwable from close, including Errors, is swallowed.
		try {
			closeable.close();
		} catch (Throwable t) {
			// do nothing
		}
	}

	public static void joinThread(Thread thread) {
		if (thread == null)
			return;
		boolean interrupted = false;
		// An interrupt is logged and the wait goes on; the flag is restored once the thread has ended.
		while (true) {
			try {
				thread.join();
				break;
			} catch (InterruptedException t) {
				t.printStackTrace();
				interrupted = true;
			}
		}
		// Setting the flag only after the loop keeps join from throwing again at once on every
		// retry.
		if (interrupted)
			Thread.currentThread().interrupt();
	}

	public static Rect toRect(RectF rectf) {
		// The casts truncate toward zero, so 1.7 becomes 1 and -1.7 becomes -1; this neither
		// rounds nor encloses the float rectangle.
		return new Rect((int) rectf.left, (int) rectf.top, (int) rectf.right,
				(int) rectf.bottom);
	}

	/**
	 * Runs the task on the worker thread, then posts the dialog dismissal to the given Handler so
	 * that the dismissal runs on that Handler's thread.
	 */
	private static class DismissingTask implements Runnable {
		private final Runnable task;
		private final Handler handler;
		private final Dialog dialog;
		private final Activity activity;

		public DismissingTask(Activity activity, Runnable task, Dialog dialog,
				Handler handler) {
			this.dialog = dialog;
			this.task = task;
			this.handler = handler;
			this.activity = activity;
		}

		@Override
		public void run() {
			try {
				task.run();
			} finally {
				// Because this is in finally, the dismissal is posted even when the task throws;
				// the exception still propagates to the executor.
				handler.post(dismissRunnable);
			}
		};

		private final Runnable dismissRunnable = new Runnable() {

			@Override
			public void run() {
				// The dialog is left alone when the activity is finishing, or when it has no
				// window, and any error from dismiss is swallowed.
				if (activity.isFinishing()) {
					return;
				}
				if (dialog.getWindow() != null) {
					try {
						dialog.dismiss();
					} catch (Exception e) {

					}
				}
			}
		};
	}

	/**
	 * The dialog is shown on the calling thread before the task is queued. If building, showing or
	 * queuing fails, the exception is swallowed and the task never runs.
	 */
	public static void runWithProgress(Activity activity, Runnable task,
			Handler handler) {
		try {
			Dialog mProgressDialog = new Dialog(activity, R.style.Theme_dialog);

			int layoutid = R.layout.camera_panel_progress;
			mProgressDialog.setContentView(layoutid);
			// Back presses cannot close the dialog, so only DismissingTask removes it.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

			TaskExecutor.getInstance().execute(
					new DismissingTask(activity, task, mProgressDialog,
							handler));
		} catch (Exception e) {

		}
	}

	public static boolean isPackageInstalled(Context context, String url) {
		try {
			// The string is passed to AppUtil unchanged, and any exception is reported as false.
			return AppUtil.isAppInstalled(context, url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 统计启动次数
	public static void incrementLaunchCount(Context ctx) {
		String sharedpreferencesName = "likeapp20151130";
		SharedPreferences sPreference = ctx.getSharedPreferences(
				sharedpreferencesName, Context.MODE_PRIVATE);
		sPreference.edit();
		// A missing key reads as 1, so the first call stores 2.
		int launchCountIn7Days = sPreference.getInt("launchCountIn7days", 1);
		launchCountIn7Days++;
		SharedPrefsUtil.putValueInFile(ctx, sharedpreferencesName,
				"launchCountIn7days", launchCountIn7Days);
	}

	// 记录天数
	public static void markDateRecorded(SharedPreferences sp) {
		// Writes one boolean key per calendar day in the default time zone, so repeated calls on
		// the same day rewrite one key while keys build up across days.
		SimpleDateFormat sfd = new SimpleDateFormat("yyyy:MM:dd");
		Date date = new Date(System.currentTimeMillis());
		String currentTime = sfd.format(date);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(currentTime, true);
		editor.apply();
	}

	public static boolean checkNetwork(Context context) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			return true;
		} else {
			// When offline, a toast is shown as a side effect before returning false.
			ToastUtils.showShortRes(context, R.string.sns_msg_network_unavailable);
		}

		return false;
	}
// 记录启动次数
	public static void recordTotalLaunch(Context ctx) {
		String sharedpreferencesName = "TotalLaunchCount";
		SharedPreferences sPreference = ctx.getSharedPreferences(
				sharedpreferencesName, Context.MODE_PRIVATE);
		long lastLaunch = sPreference.getLong("LastLaunchTime", 0);
		SharedPreferences.Editor editor = sPreference.edit();
		// A stored time of 0 marks the first launch, which sets both counters to 1.
		if (lastLaunch == 0) {
			editor.putLong("LastLaunchTime", System.currentTimeMillis());
			editor.putInt("TotalLaunchCount", 1);
			editor.putInt("TotalLaunchDayCount", 1);
			editor.apply();
		} else {
			long currentTime = System.currentTimeMillis();
			// The day count rises only when the calendar day changes, so three launches on one day
			// and one the next give TotalLaunchCount 4 and TotalLaunchDayCount 2.
			if (isDifferentDay(lastLaunch, currentTime)) {
				int totalLaunchDayCount = sPreference.getInt(
						"TotalLaunchDayCount", 0);
				totalLaunchDayCount++;
				editor.putInt("TotalLaunchDayCount", totalLaunchDayCount);
			}
			int totalLaunchCount = sPreference.getInt("TotalLaunchCount", 0);
			totalLaunchCount++;
			editor.putInt("TotalLaunchCount", totalLaunchCount);
			editor.putLong("LastLaunchTime", currentTime);
			editor.apply();
		}
		// apply updates the in-memory values synchronously, so these reads already see the new
		// counts.
		Log.d("TOTAL_LAUNCH_COUNT", "TOTAL_LAUNCH_COUNT:"
				+ sPreference.getInt("TotalLaunchCount", 233));
		Log.d("TOTAL_LAUNCH_COUNT", "TOTAL_LAUNCH_DAY_COUNT:"
				+ sPreference.getInt("TotalLaunchDayCount", 233));
	}

	/**
	 * Compares formatted calendar dates, not 24-hour spans: 23:59 and 00:01 on the next day
	 * differ, while 00:01 and 23:59 on the same day do not.
	 */
	private static boolean isDifferentDay(long l1, long l2) {
		SimpleDateFormat sfd = new SimpleDateFormat("yyyy:MM:dd");
		Date date1 = new Date(l1);
		Date date2 = new Date(l2);
		return !sfd.format(date1).equals(sfd.format(date2));
	}

	public static void recordTotalCapture(Context ctx) {
		String sharedpreferencesName = "TotalLaunchCount";
		SharedPreferences sPreference = ctx.getSharedPreferences(
				sharedpreferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPreference.edit();
		// The counter starts from 0, so the first capture stores 1.
		int totalCaptureCount = sPreference.getInt("TotalCaptureCount", 0);
		editor.putInt("TotalCaptureCount", ++totalCaptureCount);
		editor.apply();
		Log.d("TOTAL_LAUNCH_COUNT", "TOTAL_CAPTURE_COUNT:"
				+ sPreference.getInt("TotalCaptureCount", 233));
	}

	public static boolean isSdkVersion15() {
		// True only on exactly API 15, not on later versions.
		return Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
	}

	public static Locale getCurrentLocale()
	{
		Locale localeInUse;
		// On API 24 and later this is the first entry of the preferred-locale list; earlier
		// versions use the JVM default.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			localeInUse = LocaleList.getDefault().get(0);
		}else {
			localeInUse = Locale.getDefault();
		}

		return localeInUse;
	}

	public static Activity getTopActivity()
	{
		List<Activity> list = AdInitializer.INSTANCE.getActivities();
		// The list's last element is taken as the top activity; null when the list is empty.
		return list.isEmpty() ? null : list.get(list.size()-1);
	}

	/** 返回本地化字符串
	 * @param json 例如{"cn":"中文","en":"english"}
	 */
	public static String pickLocalizedString(String json) {
		if(TextUtils.isEmpty(json)) {
			return "";
		}
		String str = "";
		try {
			JSONObject localeJson = new JSONObject(json);
			Iterator<String> it = localeJson.keys();
			String sysLan = getSystemLanguage();
			// Looks for an exact language-code key first. Chinese reports "zh", so a map keyed
			// "cn" goes through the fallback: with {"cn":"中文","en":"english"}, "zh" gives "中文" and
			// "fr" gives "english".
			while (it.hasNext()) {
				String key = it.next();
				if(TextUtils.equals(sysLan, key)) {
					str = localeJson.getString(key);
					break;
				}
			}
			// A matched key with an empty value also falls through to the fallback.
			if(TextUtils.isEmpty(str)) {
				str = getLocalizedValue(localeJson, sysLan);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 返回当前手机语言
	 */
	public static String getSystemLanguage()
	{
		Locale systemLocale;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
			// Reads the system configuration rather than the app's, so an app-level locale
			// override is not reflected.
			systemLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
		}else {
			systemLocale = Resources.getSystem().getConfiguration().locale;
		}
		return systemLocale != null ? systemLocale.getLanguage() : "en";
	}

	/**  系统语言为中文时优先返回中文,否则优先返回英文
	 */
	private static String getLocalizedValue(JSONObject logoUrlJson, String sysLan) throws JSONException {
		String localizedValue = "";
		if(TextUtils.equals(sysLan, "zh")) {
			if(logoUrlJson.has("cn")) {
				localizedValue = (String) logoUrlJson.get("cn");
			}else if(logoUrlJson.has("en")) {
				localizedValue = (String) logoUrlJson.get("en");
			}
		}else {
			if(logoUrlJson.has("en")) {
				localizedValue = (String) logoUrlJson.get("en");
			}else if(logoUrlJson.has("cn")) {
				localizedValue = (String) logoUrlJson.get("cn");
			}
		}
		return localizedValue;
	}

}
