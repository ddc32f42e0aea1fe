package com.rendalia.selfie.mv.view;

/** A save's progress dialog, with or without an ad area: shown, updated in percent, cancelled. */
public interface ExportProgressDialog {
    void setCancelListener(CancelCallback cancelListener);

    void updateProgress(int progress);

    void show();

    boolean isShowing();

    void dismiss();
}
