/*
 * Saves an edited video to a new media path on a background thread and reports the result. save
 * records a start time, derives the output path from it and queues closeMediaThenFinish on
 * TaskExecutor. That step either processes the file with BZMedia.closeVideoAudio or copies it and
 * checks the size, setting outputPath to null on failure. notifyResult then registers the file
 * with MediaStore and, on the UI thread, scans it and hands the listener the path or null.
 */
package com.melnetor.selfie.editor.a;

import android.app.Activity;
import android.text.TextUtils;

import com.melnetor.TaskExecutor;
import com.melnetor.util.CameraStorage;
import com.melnetor.util.DeviceUtil;
import com.melnetor.util.MediaPathFactory;
import com.cydelor.bzmedia.BZMedia;
import com.cydelor.common.utils.MediaStoreUtils;

import java.io.File;

public class VideoSaveTask extends EditorSaveTask {

    /**
     * Null or empty after a failure; notifyResult treats both as a failed save.
     */
    private String outputPath = "";
    /**
     * The same timestamp names the output file and is passed to the MediaStore insert.
     */
    private long startTime = 0;

    /**
     * 源视频路径，不是生成的路径
     */
    private String inputPath = null;

    /**
     *  true，不使用流程，使用BZMedia
     *  false，直接复制
     */
    private boolean useBzMedia = false;

    /**
     * The MediaStore insert runs on the calling thread, the worker or a BZMedia callback, while
     * the scan and the listener call always run on the UI thread.
     */
    private void notifyResult(final Activity activity, final OnSaveListener listener) {

        if(!TextUtils.isEmpty(outputPath)) {
            try {
                MediaStoreUtils.insertVideo(outputPath, startTime, 0, 0L, null, activity.getContentResolver());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(outputPath)) {
                    CameraStorage.scanFile(activity, outputPath);

                    if (listener != null) {
                        listener.onSaved(outputPath);
                    }
                } else {
                    if (listener != null) {
                        listener.onSaved(null);
                    }
                }
            }
        });
    }

    @Override
    public void save(final String srcPath, final Activity activity, final OnSaveListener listener) {
        this.inputPath = srcPath;

        // Marked as saved before any work starts, even if the save later fails.
        saved = true;
        startTime = System.currentTimeMillis();
        outputPath = MediaPathFactory.getVideoPath(startTime);

        try {
            TaskExecutor.getInstance().execute(() -> closeMediaThenFinish(srcPath, activity, listener));

        } catch (Exception e) {
            outputPath = null;
            notifyResult(activity, listener);

            e.printStackTrace();
        }
    }

    private void closeMediaThenFinish(String srcPath, final Activity activity, final OnSaveListener listener) {
        // false unless setUseBzMedia(true) was called before save.
        if (useBzMedia) {
            BZMedia.closeVideoAudio(srcPath, outputPath, new BZMedia.OnActionListener() {
                @Override
                public void fail() {
                    // A BZMedia failure clears the path so that the listener receives null.
                    outputPath = null;
                    notifyResult(activity, listener);
                }

                @Override
                public void progress(float percent) {

                }

                @Override
                public void success() {
                    notifyResult(activity, listener);
                }
            });
        } else {
            // The copy is checked by comparing the output file with the source; a missing or
            // partial output is reported as a failure.
            DeviceUtil.copyFile(srcPath, outputPath);
            File outFile = new File(outputPath);
            if (!outFile.isFile() || outFile.length() != new File(srcPath).length()) {
                outputPath = null;
            }
            notifyResult(activity, listener);
        }
    }

    @Override
    public void deleteFile() {
        super.deleteFile();
        if (!TextUtils.isEmpty(inputPath)) {
            // 删除真实文件
            File file = new File(inputPath);
            file.delete();
        }
    }

    public void setUseBzMedia(boolean bSet) {
        useBzMedia = bSet;
    }
}
