/*
 * Saves a captured camera frame to a new image file and reports the outcome to a subclass through
 * two abstract callbacks, each posted to the UI thread. saveImage checks free storage, builds a
 * file path from the current time and hands the bytes to the camera view, whose callback passes
 * the saved path on to handleResult. An empty path sends a failure tip through the handler and
 * ends in onFinished. A non-empty path registers front-camera shots with the media store, records
 * the path in PictureInfoStore and ends in onPhotoSaved.
 */
package com.melnetor.selfie.setting;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melnetor.util.CameraStorage;
import com.melnetor.util.ExifUtils;
import com.melnetor.util.MediaPathFactory;
import com.melnetor.selfie.R;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.selfie.camera.view.FaceCameraView;
import com.melnetor.selfie.setting.feedback.PictureInfoStore;

abstract public class CameraPhotoSaver {

    private CameraActivity activity;

    private Handler handler;
    private FaceCameraView cameraView;

    public CameraPhotoSaver(CameraActivity activity, Handler handler,
                            FaceCameraView cameraView) {
        this.activity = activity;
        this.handler = handler;
        this.cameraView = cameraView;
    }

    public void saveImage(byte[] data, int orientation, int mirror, boolean isFront) {
        if (!CameraStorage.isSpaceAvailable()) {
            // With no free space nothing is written, and the subclass gets only onFinished, the
            // same as for a failed save.
            activity.runOnUiThread((Runnable) (() -> this.onPermissionDenied()));
        } else {
            // The same timestamp names the file and is later passed as the media-store date, so
            // the two agree.
            final long date = System.currentTimeMillis();
            String path = MediaPathFactory.getImagePath(date);
            // handleResult runs from the view's callback; a null or empty savedPath there means
            // the write failed.
            cameraView.savePicture(data, orientation, mirror, path, savedPath -> handleResult(isFront, date, orientation, mirror, savedPath));
        }
    }

    private void onPermissionDenied() {
        onFinished();
    }

    private void handleResult(boolean front, long date, int orientation, int mirror, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            showSaveFailedTips();
            activity.runOnUiThread((Runnable) (() -> this.onSaveFailed()));
        } else {
            if (front) {
                int degree = ExifUtils.getOrientation(filePath);
                // Below API 30 the file is also inserted into the media store with its EXIF
                // rotation and orientation*mirror (orientation 90 with mirror -1 gives -90);
                // scanFile runs at every API level.
                if (Build.VERSION.SDK_INT < 30) {
                    CameraStorage.insertMediaStoreImage(filePath, date, degree, orientation * mirror,
                            null, activity.getContentResolver());
                }
                CameraStorage.scanFile(activity, filePath);
            }
            // The path is stored before onPhotoSaved is posted, so the subclass can read it back
            // from the store.
            PictureInfoStore.getInstance(activity.getApplicationContext()).setImagePath(filePath);
            activity.runOnUiThread((Runnable) (() -> this.notifySaved(filePath)));
        }
    }

    private void onSaveFailed() {
        onFinished();
    }

    private void notifySaved(String filePath) {
        onPhotoSaved(filePath);
    }

    private void showSaveFailedTips() {
        Message msg = this.handler.obtainMessage();
        msg.arg1 = R.string.save_failed_tips;
        msg.arg2 = 0;
        // The handler's owner receives code 4100 with the failure-tip string resource id in arg1.
        msg.what = 4100;
        this.handler.sendMessage(msg);
    }

    public abstract void onPhotoSaved(String filePath);

    public abstract void onFinished();
}
