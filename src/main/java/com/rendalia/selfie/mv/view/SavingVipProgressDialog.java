/*
 * A VIP variant of the export progress dialog: the same full-screen, transparent, non-cancelable
 * window with a progress bar and percent label, using a layout without an ad area. Cancel notifies
 * the callback and then closes the dialog. Focus and attach events go to ScreenFocusHelper with
 * the owning activity.
 */
package com.rendalia.selfie.mv.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnetor.util.ScreenFocusHelper;
import com.rendalia.selfie.mv.R;

public class SavingVipProgressDialog extends Dialog implements View.OnClickListener, ExportProgressDialog {
    protected ProgressBar progressBar;
    protected Button cancelButton;
    protected TextView percentView;
    private CancelCallback cancelListener;
    private boolean vipMode = true;

    private Activity activity;
    public SavingVipProgressDialog(Activity context, boolean vipMode) {
        super(context);
        activity = context;
        this.vipMode = vipMode;
    }

    @Override
    public void setCancelListener(CancelCallback cancelListener) {
        this.cancelListener = cancelListener;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ScreenFocusHelper.onFocusChanged(activity, hasFocus);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ScreenFocusHelper.onFocusChanged(activity, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and attributes are applied before super.onCreate and setContentView,
        // because the title feature cannot be requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mv_saving_progress_vip);
        progressBar = findViewById(R.id.progress_bar);
        percentView = findViewById(R.id.progress_precent_view);
        cancelButton = findViewById(R.id.saving_cancal_button);
        cancelButton.setOnClickListener(this);
        // Back presses cannot close the dialog, so cancelling must go through the button.
        setCancelable(false);
    }

    @Override
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
        // The percent label is the saving string followed by the value and "%", for example "…80%"
        // at 80.
        percentView.setText(getContext().getString(R.string.str_mv_saving) + progress + "%");
    }

    @Override
    public void onClick(View v) {
        // Nothing happens without a listener. With one, it is notified, then dismiss() closes the
        // dialog; unlike cancel(), this does not fire a Dialog cancel listener.
        if (v.getId() == R.id.saving_cancal_button) {
            if (cancelListener != null) {
                cancelListener.cancel();
                dismiss();
            }
        }
    }
}
