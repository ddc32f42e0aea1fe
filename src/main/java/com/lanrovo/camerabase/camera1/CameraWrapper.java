/*
 * Wraps an opened android.hardware.Camera and its id in CameraProxy, whose methods pass each call
 * straight to the camera. getParameters, setParameters, setPreviewTexture, autoFocus and
 * cancelAutoFocus catch the exception type they name, log it and go on. The other calls let the
 * platform's exceptions reach the caller.
 */
package com.lanrovo.camerabase.camera1;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

/**
 * Wraps an opened android.hardware.Camera for the controller.
 */
public class CameraWrapper {

    public static class CameraProxy {
        private final Camera camera;
        private final int cameraId;

        /**
         * Package-private, so only code in this package, such as CameraProxyFactory.open, can
         * create a proxy.
         */
        CameraProxy(Camera camera, int cameraId) {
            this.camera = camera;
            this.cameraId = cameraId;
        }

        public int getCameraId() {
            return cameraId;
        }

        public Camera.Parameters getParameters() {
            try {
                return camera.getParameters();
            } catch (RuntimeException e) {
                e.printStackTrace();
                // Callers get null when the camera refuses the call and must check for it before
                // changing any parameters.
                return null;
            }
        }

        public void setParameters(Camera.Parameters parameters) {
            try {
                // A rejected set of parameters is only logged, so the caller gets no sign that it
                // failed.
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        public void setDisplayOrientation(int degrees) {
            camera.setDisplayOrientation(degrees);
        }

        public void setPreviewTexture(SurfaceTexture texture) {
            try {
                camera.setPreviewTexture(texture);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void startPreview() {
            camera.startPreview();
        }

        public void stopPreview() {
            camera.stopPreview();
        }

        public void setPreviewCallback(Camera.PreviewCallback callback) {
            camera.setPreviewCallback(callback);
        }

        public void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
            camera.setPreviewCallbackWithBuffer(callback);
        }

        public void addCallbackBuffer(byte[] buffer) {
            camera.addCallbackBuffer(buffer);
        }

        public void autoFocus(Camera.AutoFocusCallback callback) {
            try {
                camera.autoFocus(callback);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        public void cancelAutoFocus() {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            // With no postview callback, the three-argument takePicture is used, which the
            // platform defines as passing null for postview.
            if (postview == null) {
                camera.takePicture(shutter, raw, jpeg);
            } else {
                camera.takePicture(shutter, raw, postview, jpeg);
            }
        }

        public void release() {
            // Once released, the proxy's camera can't be used again.
            camera.release();
        }
    }
}
