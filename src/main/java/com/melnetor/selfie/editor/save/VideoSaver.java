/*
 * Copies an edited video to a save path named by the current time, on a background thread. It then
 * adds the video to the media store, broadcasts a media scan on the UI thread and passes the saved
 * path to the callback. If no path was produced, the callback gets null instead.
 */
package com.melnetor.selfie.editor.save;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melnetor.util.HintPrefs;
import com.melnetor.util.PathUtil;
import com.cydelor.common.utils.MediaStoreUtils;

import java.io.File;

public class VideoSaver extends MediaSaver {
	private String savedPath = "";
	private long saveTime = 0;
	private String sourcePath = null;

	/**
	 * Runs on the copy thread, so the media-store insert happens off the UI thread. If the insert
	 * throws IllegalArgumentException, the error is logged and the callback still fires.
	 */
	private void notifyGallery(final Activity activity, final SaveCallback callback) {
		if (!TextUtils.isEmpty(savedPath)) {
			try {
				MediaStoreUtils.insertVideo(savedPath, saveTime, 0, 0L, null, activity
						.getContentResolver());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(savedPath)) {
					Intent intent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(Uri.fromFile(new File(savedPath)));
					activity.sendBroadcast(intent);

					if(callback != null){
						callback.onSaved(savedPath);
					}
				} else {
					if(callback != null){
						callback.onSaved(null);
					}
				}
			}

		});
	}

	@Override
	public void save(final String path, final Activity activity, final SaveCallback callback) {
		this.sourcePath = path;

		saving = true;
		// The same timestamp names the saved file and is passed to the media-store insert.
		saveTime = System.currentTimeMillis();
		savedPath = PathUtil.getVideoSavePath(saveTime);
		try {
			new Thread(new Runnable() {
				public void run() {
					HintPrefs.copyFile(path, savedPath);
					notifyGallery(activity, callback);
				}
			}, "VideoEditSaveThread").start();
		} catch (Exception e) {
			// Reached only if creating or starting the thread throws. The null path makes
			// notifyGallery report null to the callback.
			savedPath = null;
			notifyGallery(activity, callback);
			e.printStackTrace();
		}
	}
	
	@Override
	public void deleteFile() {
		// Removes both the path given to setPath and the source file that was passed to save.
		super.deleteFile();
		if(!TextUtils.isEmpty(sourcePath)){
			new File(sourcePath).delete();
		}
	}
}
