/*
 * Exports a media file to a timestamp-based save path on a background task, either through
 * BZMedia.closeVideoAudio when mixAudio is set or by a plain file copy, then adds the result to
 * the media store and hands the path, or null on failure, to the callback on the UI thread. save
 * fills outputPath and timestamp before the task runs and every later step reads those fields, so
 * two overlapping saves on one instance share them.
 */
package com.melnetor.selfie.editor.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.melnetor.TaskExecutor;
import com.melnetor.util.CameraStorage;
import com.melnetor.util.DeviceUtil;
import com.melnetor.util.MediaPathFactory;
import com.cydelor.bzmedia.BZMedia;
import com.cydelor.common.utils.MediaStoreUtils;

import java.io.File;

public class VideoSaver extends MediaSaver {
	private String outputPath = "";
    private long timestamp = 0;
	private String sourcePath = null;
	private boolean mixAudio = false;

	/**
	 * An empty or null outputPath marks failure: the media store insert is skipped and the
	 * callback gets null. The insert runs on the calling thread; only the callback is posted to
	 * the UI thread.
	 */
	private void notifySaved(Activity activity, SaveCallback callback) {

        if (!TextUtils.isEmpty(outputPath))
            try {
                MediaStoreUtils.insertVideo(outputPath, timestamp, 0, 0, null, activity.getContentResolver());
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(outputPath)) {
					CameraStorage.scanFile(activity, outputPath);
					if (callback != null) {
						callback.onResult(outputPath);
					}
				}
				else {
					
					if (callback != null) {
						callback.onResult(null);
					}
				}
			}
		});
	}
	
	private void exportMedia(final String mediaFile, final Activity activity, final SaveCallback callback) {

		if (mixAudio) {
			BZMedia.closeVideoAudio(mediaFile,  outputPath, new BZMedia.OnActionListener() {
				
				@Override
				public void success() {
					notifySaved(activity, callback);
				}
				
				@Override
				public void progress(float arg0) {
				}
				
				@Override
				public void fail() {
					// Clearing outputPath makes notifySaved report null instead of the partial
					// output.
					outputPath = null;
					notifySaved(activity, callback);
				}
			});
		}
		else {
			DeviceUtil.copyFile(mediaFile, outputPath);
			File outFile = new File(outputPath);
			if (!outFile.isFile() || outFile.length() != new File(mediaFile).length()) {
				outputPath = null;
			}
			notifySaved(activity, callback);
		}
				
	}

	@Override
	public void save(final String mediaFile, final Activity activity, final SaveCallback callback) {
		sourcePath = mediaFile;
		busy = true;
		// timestamp is taken once so the save path and the media store entry share the same value.
		timestamp = System.currentTimeMillis();
		outputPath = MediaPathFactory.getVideoPath(timestamp);
		try {
			TaskExecutor.getInstance().execute(() -> exportMedia(mediaFile, activity, callback));
		}
		catch (Exception ex) {
			// If the executor refuses the task, failure is reported at once from the calling
			// thread.
			outputPath = null;
			notifySaved(activity, callback);
			ex.printStackTrace();
		}
	}

    public void setMixAudio(boolean mixAudio) {
		this.mixAudio = mixAudio;
	}

	@Override
	public void deleteFile() {
		// Removes the file set through setFilePath, then the source given to the last save;
		// outputPath itself is never deleted here.
		super.deleteFile();

		if (!TextUtils.isEmpty(sourcePath)) {
			File file = new File(sourcePath);
			file.delete();
		}
	}


}
