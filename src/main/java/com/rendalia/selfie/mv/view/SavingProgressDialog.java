/*
 * Shows export progress in a full-screen, transparent, non-cancelable dialog with a percent label,
 * a cancel button and an ad area. The ad area is hidden for VIP users or when the owning activity
 * is null or finishing. Tapping the empty-ad view opens the subscribe route. Window focus and
 * attach events are forwarded to ScreenFocusHelper with the owning activity.
 */
package com.rendalia.selfie.mv.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnetor.analytics.StatHelper;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.ScreenFocusHelper;
import com.rendalia.selfie.mv.R;

public class SavingProgressDialog extends Dialog implements View.OnClickListener, ExportProgressDialog {
    protected ProgressBar progressBar;
    protected View cancelButton;
    protected TextView percentView;
    protected View adEmptyView;

    private ViewGroup adContainer;
    private CancelCallback cancelListener;

    private Activity activity;

    public SavingProgressDialog(Activity context, boolean vipMode) {
        super(context);
        activity = context;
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
        // The title feature must be requested and the window sized and flagged before
        // setContentView, which runs after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mv_saving_progress);
        progressBar = findViewById(R.id.progress_bar);
        percentView = findViewById(R.id.progress_precent_view);
        cancelButton = findViewById(R.id.saving_cancal_button);
        cancelButton.setOnClickListener(this);
        // Back presses cannot close the dialog, so the cancel button is the only user path out.
        setCancelable(false);

        adContainer = findViewById(R.id.layout_home_ad);
        adEmptyView = findViewById(R.id.layout_ad_empty);
        adEmptyView.setOnClickListener(view -> openSubscribe(view));

        // The event is logged on every onCreate, before the activity check, so it is counted even
        // when the ad area ends up hidden.
        StatHelper.onEvent(activity, "ad_save_banner");
        // An early return here also skips the VIP check, since the container is already hidden.
        if(activity == null || activity.isFinishing()) {
            adContainer.setVisibility(View.GONE);
            return;
        }
        if(AppConfig.getInstance().isVip()) {
            adContainer.setVisibility(View.GONE);
        }
    }

    private static void openSubscribe(View view) {
        Router.getInstance().build("subsribeact").exec(view.getContext());
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
        // The label is the saving string followed directly by the number, for example 45 yields
        // that string plus "45%".
        percentView.setText(getContext().getString(R.string.str_mv_saving) + progress + "%");
    }

    @Override
    public void onClick(View v) {
        // Without a cancel listener the button does nothing. With one, the export is notified
        // first, then cancel() closes the dialog and fires any cancel listener set on the Dialog
        // itself.
        if (v.getId() == R.id.saving_cancal_button) {
            if (cancelListener != null) {
                cancelListener.cancel();
                cancel();
            }
        }
    }
}
