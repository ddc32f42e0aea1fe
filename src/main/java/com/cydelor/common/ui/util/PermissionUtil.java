/*
 * Wraps Android runtime permission checks and requests for camera, storage and audio, and shows a
 * non-cancelable dialog that explains a missing permission. The dialog's confirm button either
 * re-runs the matching check method, which requests the permission again, or opens this app's
 * system details screen so the user can grant a permission they had denied. Its cancel button
 * finishes the calling activity. Grant results arrive later in the activity's own result callback,
 * under the request codes used here.
 */
package com.cydelor.common.ui.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cydelor.common.ui.R;
import com.cydelor.common.util.DialogUtil;

/**
 * 权限调用工具类
 */

public class PermissionUtil {

    /**
     * 请求授权
     *
     * @param activity    上下文
     * @param permissions 待授权权限
     * @param requestCode 请求code
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // A null array is ignored and nothing is requested; results come back to the activity
        // under requestCode.
        if (permissions != null) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    //检查是否已经有权限
    public static boolean hasPermission(Activity activity, String permission) {
        // 判断是否需要申请权限
        int permCheck = ContextCompat.checkSelfPermission(activity, permission);
        // Anything other than PERMISSION_GRANTED counts as not having the permission.
        if (permCheck != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    public static boolean checkCameraPermission(Activity activity) {
        // If the camera permission is missing, it is requested with code 1 and false is returned
        // at once; whether it was granted is only known later from the result callback.
        int permCheck = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA);
        if (permCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
            return false;
        }
        return true;
    }

    public static boolean checkStoragePermission(Activity activity) {
        // Same flow as the camera check, with request code 10.
        int permCheck = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
            return false;
        }
        return true;
    }


    public static boolean checkAudioPermission(Activity activity) {
        // Same flow as the camera check, with request code 4.
        int permCheck = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO);
        if (permCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 4);
            return false;
        }
        return true;
    }

    /**
     * status 1 相机权限， 2 存储权限， 3 录音权限 未授予，
     * status 4 相机权限， 5 存储权限， 6 录音权限 用户禁止
     */
    public static void showPermissionDialog(final Activity activity, final int type, final boolean keyBack) {
        // With cancelable off, back press and outside touches do not close the dialog, so it
        // closes only through its buttons.
        final Dialog dialog = DialogUtil.dialogUtil(activity, null, null, null);
        dialog.setCancelable(false);
        TextView textView = dialog.findViewById(R.id.alter_dialog_main_text);
        TextView confirmView = dialog.findViewById(R.id.alter_dialog_confirm);
        TextView cancelView = dialog.findViewById(R.id.alter_dialog_cancel);
        // For types 1 to 3, keyBack false hides the cancel button and leaves only the confirm
        // path. Types 4 to 6 also swap the confirm label for the settings text. Any other type
        // keeps the layout's default texts, and its confirm button only dismisses.
        if (type == 2) {
            textView.setText(R.string.request_storage_show_tips);
            if (!keyBack) {
                cancelView.setVisibility(View.GONE);
            }
        } else if (type == 1) {
            textView.setText(R.string.request_camera_show_tips);
            if (!keyBack) {
                cancelView.setVisibility(View.GONE);
            }
        } else if (type == 3) {
            textView.setText(R.string.request_record_show_tips);
            if (!keyBack) {
                cancelView.setVisibility(View.GONE);
            }
        } else if (type == 4) {
            textView.setText(R.string.request_setting_camera_permission);
            confirmView.setText(activity.getString(R.string.request_permission_setting));
        } else if (type == 5) {
            textView.setText(R.string.request_setting_storage_permission);
            confirmView.setText(activity.getString(R.string.request_permission_setting));
        } else if (type == 6) {
            textView.setText(R.string.request_setting_record_permission);
            confirmView.setText(activity.getString(R.string.request_permission_setting));
        }
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 1 to 3 request the permission again and 4 to 6 open app settings; the
                // dialog is dismissed in every case.
                if (type == 1) {
                    checkCameraPermission(activity);
                } else if (type == 2) {
                    checkStoragePermission(activity);
                } else if (type == 3) {
                    checkAudioPermission(activity);
                } else if (type == 6 || type == 4 || type == 5) {
                    openAppSettings(activity);
                }
                dialog.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancelling closes the calling activity as well as the dialog.
                activity.finish();
            }
        });
        // Exceptions from show are printed and swallowed, so the caller gets no signal that the
        // dialog did not appear.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void openAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On API 9 and above the intent targets the system application details screen for this
        // package's URI. The older branch addresses the settings app's details activity by class
        // name, passing the package as an extra.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }
        activity.startActivity(intent);
    }
}
