/*
 * Keeps one app-wide loading dialog and one download-progress dialog in static fields, so any
 * screen can show or dismiss them without holding a reference. Each show builds a fresh dialog,
 * replacing the stored one; the loading dialog's style, layout and views are looked up by name
 * through MResource. Dismiss calls close the stored dialog and clear its reference. Exceptions
 * from showing or dismissing are swallowed, so callers get no failure signal. Calls touch views
 * and should come from the UI thread.
 */
package com.pelnefen.game.base.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.pelnefen.game.base.dialog.DownloadProgressDialog;
import com.pelnefen.game.base.listener.IDownloadListener;

@Keep
public class DialogUtil {

    /**
     * Views of the current loading dialog. Every init call rebuilds them, and they are set only
     * after init has run.
     */
    private static ImageView iv_pd;
    private static View view;
    private static Dialog dialog;
    private static TextView tv_msg;
    public  static DownloadProgressDialog _downloadProgressDialog;

    // 游戏包下载进度条
    public static DownloadProgressDialog showDownloadProgressDialog(Context context, IDownloadListener listener) {
        // Any earlier download dialog is dismissed first, so only one is on screen. The listener
        // is attached before the dialog is shown.
        dismissDownloadProgressDialog();
        _downloadProgressDialog = new DownloadProgressDialog(context);
        _downloadProgressDialog.init();
        _downloadProgressDialog.setDownloadListener(listener);
        try {
            _downloadProgressDialog.show();
        }catch (Exception e){

        }
        return _downloadProgressDialog;
    }

    public static void dismissDownloadProgressDialog() {
        if (_downloadProgressDialog != null && _downloadProgressDialog.isShowing()) {
            try {
                _downloadProgressDialog.dismiss();
            }catch (Exception e){

            }
            // The reference is cleared only when the dialog was showing; a created but hidden one
            // stays stored.
            _downloadProgressDialog = null;
        }
    }

    /**
     * Builds a new non-cancelable loading dialog with a spinner image and a message text,
     * overwriting the static fields. An earlier dialog is not dismissed here.
     */
    private static void init(Context context) {
        dialog = new Dialog(context, MResource.getIdByName(context, "R.style.mgc_sdk_customDialog"));


        view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "R.layout.leto_minigame_sdk_dialog_loading"), null);
        iv_pd = view.findViewById(MResource.getIdByName(context, "R.id.minigame_sdk_iv_circle"));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        tv_msg = view.findViewById(MResource.getIdByName(context, "R.id.minigame_sdk_tv_msg"));
        dialog.setContentView(view);

    }

    /**
     * Always rebuilds the dialog, then shows the new one with the spinner running. It stays
     * non-cancelable.
     */
    public static void showDialog(Context context, String message) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            init(context);
            tv_msg.setText(message);
            if (dialog != null && !dialog.isShowing()) {
                iv_pd.startAnimation(rotaAnimation());
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismisses a showing dialog first, then rebuilds and shows one whose back-button cancel
     * follows cancelable. It returns the stored dialog, which may be the old one or null if
     * building failed.
     */
    public static Dialog showDialog(Context context, boolean cancelable, String message) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            init(context);
            tv_msg.setText(message);
            if (dialog != null && !dialog.isShowing()) {
                dialog.setCancelable(cancelable);
                iv_pd.startAnimation(rotaAnimation());
                dialog.show();
            }
        } catch (Exception e) {
        }
        return dialog;
    }

    public static void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                // Stops the spinner and clears the reference, so isShowing reports false
                // afterwards.
                iv_pd.clearAnimation();
                dialog = null;
            }
        } catch (Exception e) {

        }

    }

    /**
     * Spins 0 to 355 degrees around the view's centre in 888 ms at a linear rate. It repeats
     * without end (-1), restarting from 0 each cycle.
     */
    public static Animation rotaAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 355f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setDuration(888);// 设置动画持续周期
        rotateAnimation.setRepeatCount(-1);// 设置重复次数
        rotateAnimation.setStartOffset(0);// 执行前的等待时间
        rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
        return rotateAnimation;
    }

    public static boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        } else {
            return false;
        }

    }

}
