/*
 * Drives a two-step flow over one activity: a tips dialog whose start button hides it and calls
 * onStart, then an adjust dialog that shows a photo and lets the user rotate it in 90 degree
 * steps. The callback says whether the preview is mirrored and receives the chosen rotation. Done
 * reports the rotation with RESULT_OK and finishes the activity; close or cancel on either dialog
 * finishes it with RESULT_CANCELED. The bitmap and rotation fields are shared by the adjust
 * dialog's handlers.
 */
package com.melnetor.selfie.camera.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.util.BitmapUtils;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ExifUtils;

import java.io.IOException;

public final class PhotoAdjustDialog {
    private Activity activity;
    private Dialog dialog;
    private AdjustCallback callback;
    /**
     * Cleared while a rotate click builds the new bitmap, so a click arriving in that time returns
     * at once.
     */
    private boolean rotating = true;
    /**
     * Sum of the user's quarter turns, kept in 0..270 by the modulo; the Exif rotation applied at
     * load is not included.
     */
    float rotation = 0;
    Bitmap bitmap = null;

    public PhotoAdjustDialog(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(AdjustCallback callback) {
        this.callback = callback;
    }

    public void showTipsDialog() {
        dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_tips);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The dialog width is 85% of the AppConfig value displayWidth.
        attributes.width = (int) (AppConfig.getInstance().displayWidth * 0.85);
        window.setAttributes(attributes);

        if (Build.VERSION.SDK_INT >= 21) {
            dialog.findViewById(R.id.tips_dialog_close).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        } else {
            dialog.findViewById(R.id.tips_dialog_close).setBackgroundResource(R.drawable.dialog_text_black_selector);
        }

        dialog.findViewById(R.id.tips_dialog_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden rather than dismissed, so the dialog stays in the field until
                // showAdjustDialog dismisses it.
                dialog.hide();
                if (callback != null) callback.onStart();
            }
        });
        dialog.findViewById(R.id.tips_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PhotoAdjustDialog.this.dialog.dismiss();
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * The tips dialog is dismissed first; the adjust dialog lives only in this local variable, and
     * its handlers capture it.
     */
    public void showAdjustDialog(String path) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_adjust);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) (AppConfig.getInstance().displayWidth * 0.85);
        window.setAttributes(attributes);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        ImageView picture = dialog.findViewById(R.id.adjust_dialog_image);
        Context appContext = activity.getApplicationContext();
        // Decodes a sample bounded by about 100x133 dp, so rotations work on a small bitmap.
        bitmap = BitmapUtils.decodeSampledFile(path, DensityUtil.dp2px(appContext, 100.0F), DensityUtil.dp2px(appContext, 133.0F));
        try {
            Matrix matrix = new Matrix();
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = ExifUtils.getOrientation(exifInterface);
            // The image is turned by the Exif angle, then mirrored when the callback reports a
            // flipped image. If reading Exif throws IOException, the image view is left unset.
            if (orientation != 0) {
                matrix.setRotate(orientation);
            }
            Log.d("camera_degree", "Exif orientation : " + orientation);
            if (callback != null && callback.isFlipped()) matrix.postScale(-1, 1);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            picture.setImageBitmap(bitmap);
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= 21) {
            dialog.findViewById(R.id.adjust_dialog_close).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        } else {
            dialog.findViewById(R.id.adjust_dialog_close).setBackgroundResource(R.drawable.dialog_text_black_selector);
        }

        dialog.findViewById(R.id.adjust_dialog_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The mirror is undone, the 90 degree turn applied, then the mirror restored,
                    // so the turn acts on the unmirrored image. Example: rotation 270 plus 90
                    // becomes 0.
                    if (!rotating) return;
                    if (bitmap != null) {
                        rotating = false;
                        rotation = (rotation + 90) % 360;
                        Matrix matrix = new Matrix();
                        boolean flipped = callback != null && callback.isFlipped();
                        if (flipped) {
                            matrix.setScale(-1, 1);
                        }

                        matrix.postRotate(90);

                        if (callback != null ? callback.isFlipped() : flipped) {
                            matrix.postScale(-1, 1);
                        }
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                bitmap.getHeight(), matrix, true);
                        picture.setImageBitmap(bitmap);
                        rotating = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.findViewById(R.id.adjust_dialog_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Only with a bitmap are the rotation reported and the activity finished; with a
                // null bitmap the click just dismisses the dialog.
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                    Log.d("camera_degree", "click done : " + rotation);
                    if (callback != null) callback.onAdjusted(rotation);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        });
        dialog.findViewById(R.id.adjust_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bitmap is recycled before the activity finishes, and the field is set to
                // null so no handler reuses it.
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                dialog.dismiss();
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        });
        dialog.show();
    }

    public interface AdjustCallback {
        boolean isFlipped();

        void onAdjusted(float rotation);

        void onStart();
    }
}
