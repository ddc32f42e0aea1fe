/*
 * Dialog and thread helpers of the old editor: a progress dialog shown while a task runs on a
 * worker thread, assertions, and the file path behind a content Uri.
 */
package com.ixtanex.hz.selfportrait.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

public class DialogUtil {

	public static void assertTrue(boolean condition) {
		if (!condition) {
			throw new AssertionError();
		}
	}

	/** Shows a progress dialog, runs task on a worker thread and dismisses the dialog through handler. */
	public static void showProgress(Context context, String title, String message, final Runnable task,
			final Handler handler) {
		final ProgressDialog dialog = ProgressDialog.show(context, title, message, true, false);
		new Thread() {
			public void run() {
				try {
					task.run();
				} finally {
					handler.post(new Runnable() {
						public void run() {
							dialog.dismiss();
						}
					});
				}
			}
		}.start();
	}

	public static void runWithWaitDialog(Activity activity, String title, String message, Runnable task,
			Handler handler) {
		showProgress(activity, title, message, task, handler);
	}

	public static void joinThread(Thread thread) {
		if (thread == null) {
			return;
		}
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The file path of a file or media-store Uri, or null when it has none. */
	public static String getRealPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
}
