/*
 * Holds the app-wide push settings in static fields and prepares the device for Firebase topic
 * messages. init must be called first: it stores the context, main activity name and icon ids,
 * then registers a receiver for package-prefixed click and cancel actions. It also queues the
 * language and time-zone topic subscription on CacheThreadPool. Until then getContext and
 * getNotificationManager return null, and the name getters return an empty string. Each topic pass
 * compares the current value with the one saved in PushConfig, leaves the old topic and saves the
 * new value when they differ, and subscribes to the current topic.
 */
package com.cydelor.common.push.pushCore;

import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.cydelor.common.push.NotificationReceiver;
import com.cydelor.common.push.config.PushConfig;
import com.cydelor.common.push.util.CacheThreadPool;
import com.cydelor.common.utils.Logger;

import java.util.Calendar;
import java.util.Locale;

public class PushManager {
	public static Context mContext;

	public static String getmPackageName() {
		if (mContext == null) {
			return "";
		}
		return mContext.getPackageName();
	}

	public static Context getContext() {
		return mContext;
	}

	public static String mMainActivityFullName = "";

	public static int mIconID;
	public static int mSmallIconID;

	/**
	 * Reads the label resource id from the application info; any failure in the package or
	 * resource lookup is printed and yields an empty string.
	 */
	public static String getAppName() {
		if (mContext != null) {
			try {
				PackageManager packageManager = mContext.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
				int labelRid = packageInfo.applicationInfo.labelRes;
				return mContext.getResources().getString(labelRid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public static NotificationManager getNotificationManager() {
		if (mContext != null) {
			return (NotificationManager) mContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		} else {
			return null;
		}
	}

	/**
	 * Uses the one icon for both the large and the small icon id.
	 */
	public static void init(Context context, String mainActivityFullName, int icon) {
		PushManager.init(context, mainActivityFullName, icon, icon);
	}

	/**
	 * Each call registers another receiver on the given context and queues another subscription
	 * pass.
	 */
	public static void init(Context context, String mainActivityFullName, int icon, int smallIcon) {
		mContext = context;
		mMainActivityFullName = mainActivityFullName;
		mIconID = icon;
		mSmallIconID = smallIcon;
		registerReceiver();
		registerLanguageAndTimeZone();
	}

	private static void registerLanguageAndTimeZone() {
		CacheThreadPool.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				try {
					if (mContext == null) {
						return;
					}
					// These are the values saved by an earlier pass, and they decide which old
					// topic to leave.
					String currentLanguage = PushConfig.getInstance().getLastLanguage();
					String currentTimeZoneId = PushConfig.getInstance().getLastTimeZone();
					String crtLanguage = Locale.getDefault().getLanguage();
					String crtTimeZoneId = getTimeZone();
					if (crtLanguage != null && !crtLanguage.equals(currentLanguage)) {
						FirebaseMessaging.getInstance().unsubscribeFromTopic("language_" + currentLanguage + "_topic");
						PushConfig.getInstance().setLastLanguage(crtLanguage);
					}
					// Subscribes on every pass even when the language is unchanged, for example
					// language_en_topic for English.
					FirebaseMessaging.getInstance().subscribeToTopic("language_" + crtLanguage + "_topic");
					Logger.log("PushModule", "has subscribe language topic=" + "language_" + crtLanguage + "_topic");
					if (crtTimeZoneId != null && !crtTimeZoneId.equals(currentTimeZoneId)) {
						FirebaseMessaging.getInstance().unsubscribeFromTopic("timezone_" + currentTimeZoneId + "_topic");
						PushConfig.getInstance().setLastTimeZone(crtTimeZoneId);
					}
					FirebaseMessaging.getInstance().subscribeToTopic("timezone_" + crtTimeZoneId + "_topic");
					Logger.log("PushModule", "has subscribe timezone topic=" + "timezone_" + crtTimeZoneId + "_topic");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Derives the whole-hour raw offset from UTC, without daylight saving. Moving the calendar
	 * back by ZONE_OFFSET and subtracting it from the current time leaves that offset, which is
	 * rounded to minutes and divided by 60 with truncation. Example: UTC+5:30 gives 330 minutes
	 * and returns gmt5, and UTC-3 gives -180 and returns gmt-3.
	 */
	public static String getTimeZone() {
		Calendar cal = Calendar.getInstance();
		int offset = cal.get(Calendar.ZONE_OFFSET);
		cal.add(Calendar.MILLISECOND, -offset);
		Long timeInMillis = cal.getTimeInMillis();
		Long chazhi = Math.round((System.currentTimeMillis() - timeInMillis) / 60000.0) / 60;
		if (chazhi >= 0) {
			return "gmt" + chazhi.intValue();
		} else {
			return "gmt" + chazhi.intValue();
		}
	}

	/**
	 * Action names are prefixed with the package name, so they are specific to this package.
	 */
	private static void registerReceiver() {
		if (mContext == null) {
			return;
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(mContext.getPackageName() + ".push.click.action");
		intentFilter.addAction(mContext.getPackageName() + ".push.cancel.action");
		NotificationReceiver broadcastReceiver = new NotificationReceiver();
		mContext.registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * Runs on a pool thread, and the country topic is the code plus _topic, so US gives US_topic.
	 * The old topic is left and the new code saved only when a stored code exists and differs. The
	 * subscription Task completes asynchronously, its listeners only log, and all_topic is
	 * subscribed on every call as well.
	 */
	public static void registerCountryCode(final String countryCode) {
		CacheThreadPool.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				try {
					String currentCountryCode = PushConfig.getInstance().getCountryCode();
					String crtCountryCode = countryCode;
					if (currentCountryCode != null && !currentCountryCode.equals(crtCountryCode)) {
						FirebaseMessaging.getInstance().unsubscribeFromTopic(currentCountryCode + "_topic");
						PushConfig.getInstance().saveCountryCode(crtCountryCode);
					}
					Task<Void> task = FirebaseMessaging.getInstance().subscribeToTopic(crtCountryCode + "_topic");
					task.addOnCompleteListener(new OnCompleteListener() {
						@Override
						public void onComplete(Task task) {
							Logger.log("PushModule", "subscribe country topic onComplete=" + task.isComplete());
						}
					});
					task.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							Logger.log("PushModule", "subscribe country topic onFailure=" + e.getMessage());
						}
					});
					FirebaseMessaging.getInstance().subscribeToTopic("all_topic");
					Logger.log("PushModule", "has subscribe country topic=" + crtCountryCode + "_topic");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
