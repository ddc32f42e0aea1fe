/*
 * Reports whether the calling process or this app holds the CAMERA permission; it doesn't request
 * it.
 */
package com.lanrovo.camerabase.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the app may use the camera.
 */
public class PermissionHelper {

    public static boolean hasCameraPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
}
