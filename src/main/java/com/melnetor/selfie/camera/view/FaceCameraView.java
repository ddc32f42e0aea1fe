package com.melnetor.selfie.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melnetor.callback.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The selfie camera's preview view: BaseCameraView's rendered camera, plus taking a photo (the
 * camera's picture, cropped to what the preview shows) and writing it to a file.
 */
public class FaceCameraView extends BaseCameraView {
    private static final String TAG = "FaceCameraView";
    private static final ExecutorService saver = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PictureListener pictureListener;

    /** Receives a photo as JPEG with the rotation that turns it upright. */
    public interface PictureListener {
        void onPicture(byte[] jpeg, int orientation);

        void onPictureFailed();
    }

    public FaceCameraView(Context context) {
        super(context);
    }

    /** Also starts following the device's rotation, which the photos are turned by. */
    @Override
    public void onResume() {
        super.onResume();
        if (cameraController != null) {
            cameraController.onResume();
        }
    }

    @Override
    public void onPause() {
        if (cameraController != null) {
            cameraController.onPause();
        }
        super.onPause();
    }

    /**
     * Asks the camera for a picture; the listener gets it once the camera has taken it. Returns
     * false, and asks nothing, while the camera isn't ready to take one.
     */
    public boolean takePicture(PictureListener listener) {
        if (!isReadyForCapture()) {
            return false;
        }
        pictureListener = listener;
        cameraController.capturePicture();
        return true;
    }

    @Override
    public void onPictureCaptured(byte[] bytes, int width, int height, int degrees) {
        super.onPictureCaptured(bytes, width, height, degrees);
        PictureListener listener = pictureListener;
        pictureListener = null;
        // The capture stopped the preview; it runs again for the next photo.
        startCameraPreview();
        if (listener == null) {
            return;
        }
        if (bytes == null || width <= 0 || height <= 0) {
            listener.onPictureFailed();
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(nv21ToArgb(bytes, width, height), width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        bitmap.recycle();
        listener.onPicture(out.toByteArray(), degrees);
    }

    /**
     * Writes the JPEG to path on a worker thread, its EXIF orientation set from orientation (0,
     * 90, 180 or 270) and mirror (-1 for a mirrored picture, else 1). The callback gets, on the
     * main thread, the path written, or an empty string when writing failed.
     */
    public void savePicture(byte[] data, int orientation, int mirror, String path, ResultCallback<String> callback) {
        saver.execute(() -> {
            String result = path;
            try {
                File file = new File(path);
                File dir = file.getParentFile();
                if (dir != null && !dir.exists() && !dir.mkdirs()) {
                    throw new IOException("can't make " + dir);
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                }
                ExifInterface exif = new ExifInterface(path);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation(orientation, mirror < 0)));
                exif.saveAttributes();
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "savePicture " + path, e);
                new File(path).delete();
                result = "";
            }
            final String saved = result;
            mainHandler.post(() -> callback.doCallback(saved));
        });
    }

    static int exifOrientation(int degrees, boolean mirrored) {
        switch ((degrees % 360 + 360) % 360) {
            case 90:
                return mirrored ? ExifInterface.ORIENTATION_TRANSVERSE : ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return mirrored ? ExifInterface.ORIENTATION_FLIP_VERTICAL : ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return mirrored ? ExifInterface.ORIENTATION_TRANSPOSE : ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return mirrored ? ExifInterface.ORIENTATION_FLIP_HORIZONTAL : ExifInterface.ORIENTATION_NORMAL;
        }
    }

    static int[] nv21ToArgb(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        int frame = width * height;
        for (int j = 0; j < height; j++) {
            int uvp = frame + (j >> 1) * width;
            int v = 0, u = 0;
            for (int i = 0; i < width; i++) {
                int y = Math.max(0, (nv21[j * width + i] & 0xff) - 16);
                if ((i & 1) == 0 && uvp + 1 < nv21.length) {
                    v = (nv21[uvp++] & 0xff) - 128;
                    u = (nv21[uvp++] & 0xff) - 128;
                }
                int y1192 = 1192 * y;
                int r = clamp((y1192 + 1634 * v) >> 10);
                int g = clamp((y1192 - 833 * v - 400 * u) >> 10);
                int b = clamp((y1192 + 2066 * u) >> 10);
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }
}
