/*
 * Owns the two feedback dialogs: a message dialog with a single confirm button and a yes/no dialog
 * for removing an image. Neither acts on the activity directly; both post numbered messages to the
 * handler passed in, 1 when removal is confirmed and 4 when the success message is dismissed.
 */
package com.melnetor.selfie.setting.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnetor.selfie.R;

public class FeedbackDialogs {
	private Handler handler;
	private Dialog submitDialog;
	private TextView descriptionView;
	private TextView confirmView;
	
	private Dialog deleteDialog;
	private TextView cancelView;
	private TextView sureView;
	
	public FeedbackDialogs(Activity activity, Handler handler) {
		this.handler = handler;
		initSubmitDialog(activity);
		initDeleteDialog(activity);
	}
	
	private void initSubmitDialog(final Activity activity) {
		submitDialog = new Dialog(activity, R.style.Theme_dialog);
		submitDialog.setContentView(R.layout.dialog_feedback_conform);
		submitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() { 
	        @Override 
	        public void onDismiss(DialogInterface dialog) { 
	            // The success message is recognised by comparing the shown text with the success
	            // string, so only that message resets the form; closing any other message, by
	            // confirm or back, does nothing more.
	            if(descriptionView.getText().toString().equals(activity.getResources().getString(R.string.setting_feedback_dialog_successfully_submitted))) {
					handler.sendEmptyMessage(4);	
				}
	        } 
	    }); 
		
		// The dialog body is sized to 78% of the display width, for example 1080 px gives 842 px
		// after the cast truncates.
		int width = (int) (activity.getWindowManager().getDefaultDisplay().getWidth()*0.78);
		View rl = submitDialog.findViewById(R.id.dialog_feedback_conform_rl);
		ViewGroup.LayoutParams params = rl.getLayoutParams();
		params.width = width;
		
		descriptionView = submitDialog.findViewById(R.id.description);
		confirmView = submitDialog.findViewById(R.id.conform);
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitDialog.dismiss();
			}
		});
	}
	
	private void initDeleteDialog(Activity activity) {
		deleteDialog = new Dialog(activity, R.style.Theme_dialog);
		deleteDialog.setContentView(R.layout.dialog_feedback_delete_conform);
		
		cancelView = deleteDialog.findViewById(R.id.cancel);	
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
		
		sureView = deleteDialog.findViewById(R.id.sure);
		sureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message is posted before the dialog closes; the activity then removes the
				// image at the index ImageAttachments recorded on the tap.
				handler.sendEmptyMessage(1);
				deleteDialog.dismiss();
			}
		});
	}

	/**
	 * A call made while the dialog is already open is ignored, so the text shown first stays.
	 */
	public void showSubmitDialog(String text) {
		if (!submitDialog.isShowing()) {
			descriptionView.setText(text);
			submitDialog.show();
		}
	}
	
	public void showDeleteDialog() {
		if (!deleteDialog.isShowing()) {
			deleteDialog.show();
		}
	}
	
	/**
	 * Closes at most one dialog per call, the message dialog first, and reports whether it closed
	 * anything so the back press can be consumed.
	 */
	public boolean dismissDialogs() {
		if(submitDialog.isShowing()) {
			submitDialog.dismiss();
			return true;
		}
		if(deleteDialog.isShowing()) {
			deleteDialog.dismiss();
			return true;
		}
		return false;
	}
	
}
