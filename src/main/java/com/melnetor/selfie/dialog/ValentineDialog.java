package com.melnetor.selfie.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.melnetor.selfie.R;

/**
 * The Valentine's Day event's invitation: a message and a join button.
 */
public class ValentineDialog extends Dialog {

	public ValentineDialog(Context context) {
		super(context);
		setContentView(R.layout.selfie_dialog_valentine);
	}

	public void setOnJoinClickListener(View.OnClickListener listener) {
		findViewById(R.id.valentine_join).setOnClickListener(listener);
	}
}
