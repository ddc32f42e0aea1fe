/*
 * Saves a video into the gallery. save stamps the time, picks an output path and hands
 * processVideo to TaskExecutor. processVideo either passes the source through
 * BZMedia.closeVideoAudio or copies it, and then notifyResult registers the file with the
 * MediaStore and reports on the UI thread. A null or empty outputPath is the shared failure signal
 * that notifyResult reads. deleteFile removes both the base class path and the source file.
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

public class MediaSaver extends TempFileSaver {
    private String outputPath = "";
    private long startTime = 0;
    private String sourcePath = null;
    private boolean withAudio = false;

    /**
     * Runs on whatever thread finishes the work, and only the MediaStore insert happens there. An
     * IllegalArgumentException from the insert is printed, not propagated, so the listener is
     * still called.
     */
    private void notifyResult(final Activity context, final SaveCallback listener) {
        if (!TextUtils.isEmpty(outputPath)) {
            try {
                MediaStoreUtils.insertVideo(outputPath, startTime, 0, 0, null, context.getContentResolver());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(outputPath)) {
                    CameraStorage.scanFile(context, outputPath);
                    if (listener != null) {
                        listener.onResult(outputPath);
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(null);
                    }
                }
            }
        });
    }

    private void processVideo(String src, final Activity context, final SaveCallback listener) {
        // With withAudio cleared, the result arrives through callbacks, and fail clears outputPath so
        // the listener gets null.
        if (!withAudio) {
            BZMedia.closeVideoAudio(src, outputPath, new BZMedia.OnActionListener() {
                @Override
                public void success() {
                    notifyResult(context, listener);
                }

                @Override
                public void fail() {
                    outputPath = null;
                    notifyResult(context, listener);
                }

                @Override
                public void progress(float progress) {

                }
            });
        } else {
            DeviceUtil.copyFile(src, outputPath);
            File outFile = new File(outputPath);
            if (!outFile.isFile() || outFile.length() != new File(src).length()) {
                outputPath = null;
            }
            notifyResult(context, listener);
        }
    }

    @Override
    public void save(final String src, final Activity context, final SaveCallback listener) {
        this.sourcePath = src;
        busy = true;
        startTime = System.currentTimeMillis();
        // The same startTime names the file and is later passed to insertVideo.
        outputPath = MediaPathFactory.getVideoPath(startTime);
        try {
            // the video is written on a background thread
            TaskExecutor.getInstance().execute(() -> processVideo(src, context, listener));
        } catch (Exception e) {
            // If scheduling throws, failure is reported at once from the calling thread.
            outputPath = null;
            notifyResult(context, listener);
            e.printStackTrace();
        }
    }

    public void setWithAudio(boolean withAudio) {
        this.withAudio = withAudio;
    }

    @Override
    public void deleteFile() {
        super.deleteFile();
        // The source file is deleted without an exists check; File.delete simply returns false if
        // the file is absent.
        if (!TextUtils.isEmpty(sourcePath)) {
            File file = new File(sourcePath);
            file.delete();
        }
    }
}
