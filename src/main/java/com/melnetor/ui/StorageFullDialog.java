package com.melnetor.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.melnetor.selfie.R;

/** Tells the user that the device has too little storage left for a download. */
public class StorageFullDialog extends AlertDialog {
    public StorageFullDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.tip_error_Storage_btn));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> dismiss());
    }
}
