/*
 * A modal dialog that shows the progress of a game package download and passes every callback on
 * to an optional listener. init() must run after construction to inflate the layout by resource
 * name and wire the cancel button. Before init, progress goes only to the listener. Bar updates
 * are posted to the main thread, so progress may arrive from a download thread, while listener
 * calls run on the caller's thread.
 */
package com.pelnefen.game.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnefen.game.base.listener.IDownloadListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.util.MResource;

import okhttp3.Call;

/**
 * The game package download's progress: a bar and a percentage, a cancel button that stops the
 * request. Each report goes on to the download listener.
 */
public class DownloadProgressDialog extends Dialog implements IDownloadListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IDownloadListener listener;
    private Call call;
    /**
     * Set only by the cancel button and never reset.
     */
    private boolean canceled;
    private ProgressBar progressBar;
    private TextView progressText;

    public DownloadProgressDialog(Context context) {
        super(context);
    }

    public void init() {
        Context context = getContext();
        setContentView(MResource.getIdByName(context, "R.layout.leto_download_progress_dialog"));
        // Back and outside taps do not close the dialog, so the cancel button is the only way to
        // leave it from the UI.
        setCancelable(false);
        progressBar = findViewById(MResource.getIdByName(context, "R.id.leto_progress"));
        progressText = findViewById(MResource.getIdByName(context, "R.id.leto_progress_text"));
        // The flag is set first so a download that fails because of call.cancel() can see
        // isCanceled() and tell a cancel apart from an error.
        findViewById(MResource.getIdByName(context, "R.id.leto_cancel")).setOnClickListener(v -> {
            canceled = true;
            // If setCall was never called, the flag and the listener are the only signs of the
            // cancel.
            if (call != null) call.cancel();
            onCancel();
            dismiss();
        });
    }

    public void setDownloadListener(IDownloadListener listener) { this.listener = listener; }

    public void setCall(Call call) { this.call = call; }

    public boolean isCanceled() { return canceled; }

    @Override
    public void onProgressUpdate(final int progress, long receivedSize) {
        // Runs later on the main thread, so the dialog may show an older value than the one just
        // reported.
        handler.post(() -> {
            if (progressBar != null) progressBar.setProgress(progress);
            // A progress of 42 shows "42%".
            if (progressText != null) progressText.setText(progress + "%");
        });
        // The listener is called directly and can run before the posted bar update.
        if (listener != null) listener.onProgressUpdate(progress, receivedSize);
    }

    @Override
    public void onCancel() {
        if (listener != null) listener.onCancel();
    }

    @Override
    public void onComplete(String filePath) {
        if (listener != null) listener.onComplete(filePath);
    }

    @Override
    public void onError(JumpError error, String message) {
        if (listener != null) listener.onError(error, message);
    }
}
