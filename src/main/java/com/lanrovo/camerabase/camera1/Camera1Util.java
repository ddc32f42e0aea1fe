package com.lanrovo.camerabase.camera1;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import com.lanrovo.camerabase.options.Facing;

/**
 * Facing and rotation arithmetic for android.hardware.Camera.
 */
public class Camera1Util {

    /** The facing of the first camera, or back when there is none. */
    public static int getDefaultFacingValue() {
        try {
            if (Camera.getNumberOfCameras() > 0) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(0, info);
                return info.facing;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return Facing.BACK.value();
    }

    public static int getDefaultFacing() {
        return getDefaultFacingValue();
    }

    /**
     * Rounds the sensor's orientation to a multiple of 90; the current rotation is kept until the
     * device has turned 50 degrees away from it.
     */
    public static int calculateDeviceRotation(int orientation, int current) {
        int dist = Math.abs(orientation - current);
        dist = Math.min(dist, 360 - dist);
        if (dist < 50) {
            return current;
        }
        return ((orientation + 45) / 90 * 90) % 360;
    }

    /** The rotation that turns a picture upright, as Camera.Parameters.setRotation documents. */
    public static int calculatePictureRotation(Facing facing, int rotCamera, int rotDevice) {
        if (facing == Facing.FRONT) {
            return (rotCamera - rotDevice + 360) % 360;
        }
        return (rotCamera + rotDevice) % 360;
    }

    /** The display orientation for the camera, as Camera.setDisplayOrientation documents. */
    public static int getDisplayOrientation(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default: break;
        }
        return calculateDisplayOrientation(Facing.fromValue(info.facing), info.orientation, degrees);
    }

    public static int calculateDisplayOrientation(Facing facing, int cameraOrientation, int displayRotation) {
        if (facing == Facing.FRONT) {
            int result = (cameraOrientation + displayRotation) % 360;
            return (360 - result) % 360;
        }
        return (cameraOrientation - displayRotation + 360) % 360;
    }
}
