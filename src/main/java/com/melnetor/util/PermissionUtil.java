/*
 * Checks and requests the camera, storage and audio permissions through AndroidX, where a result
 * equal to 0 means PackageManager.PERMISSION_GRANTED. The ensure methods return whether the
 * permission is held right now and, when it is not, also start a request. Its answer arrives later
 * in the activity's onRequestPermissionsResult, so false means "not granted yet", not "refused".
 * Request codes are fixed: 10 for storage and for the combined request, 1 for camera and 4 for
 * audio.
 */
package com.melnetor.util;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    public static boolean ensureStoragePermission(Activity activity) {
        boolean have = ContextCompat.checkSelfPermission(activity, permission.WRITE_EXTERNAL_STORAGE) == 0;
        if (!have) {
            ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.WRITE_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(activity, new String[]{permission.WRITE_EXTERNAL_STORAGE}, 10);
        }
        return have;
    }

    /**
     * A null array is ignored, and the value of when is passed through as the request code.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int when) {
        if (permissions != null)
            ActivityCompat.requestPermissions(activity, permissions, when);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == 0;
    }

    public static boolean hasCameraAndStorage(Context context){
        return hasPermission(context,permission.CAMERA)&&hasPermission(context,permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * True if any of camera, storage or audio is missing, whereas hasCameraAndStorage does not
     * check audio.
     */
    public static boolean hasMissingPermission(Context context) {
        return !hasPermission(context, permission.CAMERA) || !hasPermission(context, permission.WRITE_EXTERNAL_STORAGE)
                || !hasPermission(context, permission.RECORD_AUDIO);

    }

    /**
     * Requests only the missing permissions, all in one request, in the order camera, storage,
     * audio; when all three are held, nothing is requested.
     */
    public static void requestMissingPermissions(Activity activity) {
        List<String> permissions = new ArrayList<>();
        if (!hasPermission(activity, permission.CAMERA)) {
            permissions.add(permission.CAMERA);
        }
        if (!hasPermission(activity, permission.WRITE_EXTERNAL_STORAGE)) {
            permissions.add(permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!hasPermission(activity, permission.RECORD_AUDIO))
            permissions.add(permission.RECORD_AUDIO);
        String[] perms = new String[permissions.size()];
        for (int i = 0; i < permissions.size(); i++) {
            perms[i] = permissions.get(i);
        }
        if (perms.length > 0) {
            ActivityCompat.requestPermissions(activity, perms, 10);
        }
    }

    /**
     * 1.确认摄像头权限
     * @param activity
     * @return boolean
     */
    public static boolean ensureCameraPermission(Activity activity) {
        boolean have = ContextCompat.checkSelfPermission(activity, permission.CAMERA) == 0;
        if (!have) {
            ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.CAMERA);
            ActivityCompat.requestPermissions(activity, new String[]{permission.CAMERA}, 1);
        }
        return have;
    }

    /**
     * 4.确认录音权限
     * @param activity
     * @return boolean
     */
    public static boolean ensureAudioPermission(Activity activity) {
        boolean have = ContextCompat.checkSelfPermission(activity, permission.RECORD_AUDIO) == 0;
        if (!have) {
            ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.RECORD_AUDIO);
            ActivityCompat.requestPermissions(activity, new String[]{permission.RECORD_AUDIO}, 4);
        }
        return have;
    }

    /**
     * Maps a code to a permission name: 1 or 4 give CAMERA, 2 or 5 give WRITE_EXTERNAL_STORAGE,
     * and 3 or 6 give RECORD_AUDIO; any other code gives an empty string.
     */
    public static String permissionForCode(int code) {
        String result = "";
        switch (code) {
            case 1:
            case 4:
                result = permission.CAMERA;
                break;
            case 2:
            case 5:
                result = permission.WRITE_EXTERNAL_STORAGE;
                break;
            case 3:
            case 6:
                result = permission.RECORD_AUDIO;
                break;
        }
        return result;
    }
}
