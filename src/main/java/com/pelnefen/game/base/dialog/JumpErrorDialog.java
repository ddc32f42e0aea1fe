package com.pelnefen.game.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelnefen.game.base.util.MResource;

/** Tells that a game could not be opened, with retry and cancel. */
public class JumpErrorDialog extends Dialog {
    private final TextView message;
    private final TextView cancel;
    private final View retry;

    public JumpErrorDialog(Context context) {
        super(context);
        setContentView(MResource.getIdByName(context, "R.layout.leto_jump_error_dialog"));
        message = findViewById(MResource.getIdByName(context, "R.id.leto_message"));
        cancel = findViewById(MResource.getIdByName(context, "R.id.leto_cancel"));
        retry = findViewById(MResource.getIdByName(context, "R.id.leto_retry"));
    }

    public void setMessage(String text) { message.setText(text); }

    public void setCancelText(String text) { cancel.setText(text); }

    public void setCancelListener(View.OnClickListener l) { cancel.setOnClickListener(l); }

    public void setRetryListener(View.OnClickListener l) { retry.setOnClickListener(l); }
}
