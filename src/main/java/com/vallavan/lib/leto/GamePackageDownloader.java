/*
 * Downloads a game package over HTTP into a local file named by the MD5 of its URL, with a
 * progress dialog while it runs and an error dialog if it fails. download rejects an empty URL,
 * shows the progress dialog, makes sure the save root exists and enqueues an asynchronous OkHttp
 * request whose Call is handed to that dialog. The callback streams the body to disk and reports
 * percentage progress and completion through the dialog. Failures are mapped to a JumpError kind
 * and passed to showErrorDialog, which builds its dialog on the main thread because the callback
 * runs off it.
 */
package com.vallavan.lib.leto;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.pelnefen.game.base.dialog.DownloadProgressDialog;
import com.pelnefen.game.base.dialog.JumpErrorDialog;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.config.FileConfig;
import com.pelnefen.game.base.listener.IDownloadListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.HttpClientUtil;
import com.pelnefen.game.base.util.IoUtils;
import com.pelnefen.game.base.util.MD5;
import com.pelnefen.game.base.util.MResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class GamePackageDownloader {

    /**
     * Expects a non-null model and context; the caller's listener is used directly only for the
     * empty-URL case, while later errors go to the progress dialog as the listener.
     */
    public static void download(final Context context, final GameModel model, final IDownloadListener listener) {
        // An empty or null package URL fails at once, before any dialog or request is created.
        if (TextUtils.isEmpty(model.getPackageurl())) {
            showErrorDialog(context, JumpError.NOT_EXIST, context.getString(MResource.getIdByName(context, "R.string.leto_error_game_not_exist")), listener);
            return;
        }
        final DownloadProgressDialog progressDialog = DialogUtil.showDownloadProgressDialog(context, listener);
        // mkdir creates only the last directory level, so the parent of the save root must already
        // exist.
        File file = new File(FileConfig.getDefaultSaveRootPath(context));
        if (!file.exists()) {
            file.mkdir();
        }
        // Hashing the URL maps the same package URL to the same file, so a repeated download
        // overwrites the earlier one.
        final String savePath = FileConfig.getDefaultSaveFilePath(context, MD5.md5(model.getPackageurl()));
        try {
            Request request = new Request.Builder().url(model.getPackageurl()).build();
            // The dialog keeps the in-flight Call returned by enqueueAsync.
            progressDialog.setCall(HttpClientUtil.enqueueAsync(request, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failure after the user cancelled is dropped without any error dialog.
                    if (progressDialog.isCanceled()) {
                        return;
                    }
                    // Only a socket timeout gets its own kind; every other I/O failure is reported
                    // as COMMON.
                    JumpError error = JumpError.COMMON;
                    if (e instanceof SocketTimeoutException) {
                        error = JumpError.TIMEOUT;
                    }
                    showErrorDialog(context, error, e.getLocalizedMessage(), progressDialog);
                    return;
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Any status other than 200 is closed and shown as NOT_EXIST with the HTTP
                    // reason phrase, so even other 2xx codes count as failures.
                    if (response.code() != 200) {
                        response.close();
                        showErrorDialog(context, JumpError.NOT_EXIST, response.message(), progressDialog);
                        return;
                    }
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                        long totalSize = 0;
                        File newFile = new File(savePath);
                        inputStream = response.body().byteStream();
                        fileOutputStream = new FileOutputStream(newFile);
                        long contentLength = response.body().contentLength();
                        if (progressDialog != null) {
                            // Reports 0 percent and the declared total before the first byte is
                            // written.
                            progressDialog.onProgressUpdate(0, contentLength);
                        }
                        byte[] buffer = new byte[1024 * 4];
                        int len;
                        // read returns -1 at end of stream, so the loop keeps going on zero-length
                        // reads and stops only at the end.
                        while ((len = inputStream.read(buffer)) >= 0) {
                            fileOutputStream.write(buffer, 0, len);
                            totalSize += len;
                            // contentLength is -1 when the server sends no length; progress then stays 0 and the
                            // completion is reported once the body has ended.
                            int progress = contentLength > 0 ? (int) Math.min(100f, totalSize * 1.0f / contentLength * 100f) : 0;
                            // With contentLength 8192 and 4096-byte reads, the first read gives 50
                            // and the second gives 100, which reports progress and then completion
                            // with the saved path.
                            if (progress >= 100) {
                                if (progressDialog != null) {
                                    progressDialog.onProgressUpdate(progress, contentLength);
                                    progressDialog.onComplete(savePath);
                                }
                            } else {

                                if (progressDialog != null) {
                                    progressDialog.onProgressUpdate(progress, contentLength);
                                }
                            }
                        }
                        fileOutputStream.flush();
                        // Without a known length, no progress value reaches 100 in the loop, so
                        // completion is reported here once the whole body is written.
                        if (contentLength <= 0 && progressDialog != null) {
                            progressDialog.onComplete(savePath);
                        }
                    } catch (IOException ex) {
                        // Read or write errors after a cancel are silent, as in onFailure.
                        if (!progressDialog.isCanceled()) {
                            JumpError error = JumpError.COMMON;
                            if (ex instanceof SocketTimeoutException) {
                                error = JumpError.TIMEOUT;
                            }
                            showErrorDialog(context, error, ex.getLocalizedMessage(), progressDialog);
                        }
                    } finally {
                        // Runs on success and on error alike: streams are closed, and the progress
                        // dialog is dismissed on the main looper because this callback runs on an
                        // OkHttp worker thread.
                        IoUtils.close(inputStream, fileOutputStream);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.dismissDownloadProgressDialog();
                            }
                        });
                    }
                }
            }));
        } catch (Exception ex) {
            // Catches errors thrown while the request is being built or enqueued, for example a
            // URL that Request.Builder cannot parse.
            JumpError error = JumpError.COMMON;
            if (ex instanceof SocketTimeoutException) {
                error = JumpError.TIMEOUT;
            }
            showErrorDialog(context, error, ex.getLocalizedMessage(), progressDialog);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.dismissDownloadProgressDialog();
                }
            });
        }
    }

    /**
     * The message is not shown in the dialog; it only goes to listener.onError when a button is
     * pressed.
     */
    private static void showErrorDialog(final Context context, final JumpError error, final String message, final IDownloadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final JumpErrorDialog dialog = new JumpErrorDialog(context);
                // Each error kind picks a localized text looked up by resource name; any kind
                // other than TIMEOUT and NOT_EXIST gets the common error text.
                switch (error) {
                    case TIMEOUT:
                        dialog.setMessage(context.getString(MResource.getIdByName(context, "R.string.leto_error_jump_timeout")));
                        break;
                    case NOT_EXIST:
                        dialog.setMessage(context.getString(MResource.getIdByName(context, "R.string.leto_error_jump_game_not_exist")));
                        break;
                    default:
                        dialog.setMessage(context.getString(MResource.getIdByName(context, "R.string.leto_error_jump_common_error")));
                        break;
                }
                // Cancel closes the progress dialog, reports the error, then closes this dialog;
                // exceptions from dismiss are swallowed, for instance when the window is already
                // gone.
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtil.dismissDownloadProgressDialog();
                        if (listener != null) {
                            listener.onError(error, message);
                        }
                        try {
                            dialog.dismiss();
                        } catch (Exception e){

                        }
                    }
                });
                // Retry does the same as cancel, but asks Leto to launch the last game again
                // before closing this dialog.
                dialog.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtil.dismissDownloadProgressDialog();
                        if (listener != null) {
                            listener.onError(error, message);
                        }
                        Leto.getInstance().retryLastLaunch();
                        try {
                            dialog.dismiss();
                        } catch (Exception e){

                        }
                    }
                });
                if (!Leto.getInstance().lastLaunchIsRootApp()) {
                    // 上次启动的不是根应用时才设置取消按钮文字
                    dialog.setCancelText(context.getString(MResource.getIdByName(context, "R.string.cancel")));
                }
                // show is wrapped because the context may no longer be able to host a window when
                // the post runs.
                try {
                    dialog.show();
                } catch (Exception e){

                }
            }
        });
    }
}
