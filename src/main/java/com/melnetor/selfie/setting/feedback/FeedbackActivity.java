/*
 * Runs the feedback screen: the user enters an email, a description and up to three images, and a
 * submit press validates them and hands a filled FeedbackInfo to LayerInfo.submitFeedback.
 * ImageAttachments and FeedbackDialogs both receive this activity's handler and report back
 * through numbered messages, so deletions, size warnings and the post-submit reset all arrive in
 * handleMessage. Each submission shows a progress dialog for three seconds, then a success message
 * whose dismissal clears the form. Pause and resume are forwarded to FeedbackInfo so its GPU probe
 * view follows the activity lifecycle.
 */
package com.melnetor.selfie.setting.feedback;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.app.CommonDialog;
import com.melnetor.selfie.setting.SettingWebActivity;
import com.melnetor.selfie.setting.feedback.log.LayerInfo;
import com.melnetor.util.NetworkUtils;
import com.melnetor.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	
	private final String TAG = FeedbackActivity.class.getSimpleName();
	private ImageView backButton;
	
	private EditText emailEdit;
	private EditText descriptionEdit;
		
	private ImageView emailIcon;
	private View emailLine;
	
	
	private ImageAttachments imageAttachments;
	private FeedbackDialogs feedbackDialogs;

	private TextView attachImageView;
	private TextView submitView;
	private TextView safeInfoView;
	
	private Dialog progressDialog;
	/**
	 * Kept as a field so the confirm button's listener can dismiss the dialog that
	 * CommonDialog.show returned.
	 */
	private Dialog emailInvalidDialog = null;

	/**
	 * Null when its constructor threw; every use checks for that, so submission then skips the
	 * send but still shows progress and success.
	 */
	private FeedbackInfo feedbackInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		isWindowTranslucent() ;
		// handler is a field initializer, so it already exists here even though it is declared
		// further down; both helpers look up views, so they must come after setContentView.
		imageAttachments = new ImageAttachments(this,handler);
		feedbackDialogs = new FeedbackDialogs(this, handler);
		
		try {
			// Built after the layout is set because it looks up the GL view in it; any exception
			// leaves feedbackInfo null.
			feedbackInfo = new FeedbackInfo(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void isWindowTranslucent() {
		backButton = findViewById(R.id.back);
		backButton.setOnClickListener(this);
		
		emailEdit = findViewById(R.id.editText_email);
		emailIcon = findViewById(R.id.email_icon);
		emailLine = findViewById(R.id.email_line);
		emailEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty email field restores the grey line and default icon; any text switches
				// both to the highlighted state, so typing a single character already turns the
				// line to the accent colour.
				if(s.length() == 0){
					emailIcon.setImageResource(R.drawable.feedback_email_selector);
					emailLine.setBackgroundColor(Color.parseColor("#cccccc"));
				}else{
					emailIcon.setImageResource(R.drawable.feedback_email_pre);
					emailLine.setBackgroundColor(Color.parseColor("#ff3c5e"));
				}
				updateSubmitState();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		descriptionEdit = findViewById(R.id.editText_description);
		descriptionEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateSubmitState();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		attachImageView = findViewById(R.id.attach_image);
		attachImageView.setOnClickListener(this);
		
		submitView = findViewById(R.id.sumbit);
		submitView.setOnClickListener(this);
		
		progressDialog = new Dialog(this, R.style.Theme_dialog);
		progressDialog.setContentView(R.layout.camera_panel_progress);
		
		safeInfoView = findViewById(R.id.tv_safe_info);
		safeInfoView.setText(Html.fromHtml(getResources().getString(R.string.setting_feedback_privacy_policy_redline)));
		// Opens the privacy policy in SettingWebActivity, passing its title under "text" and the
		// page address under "http".
		safeInfoView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(getApplicationContext(),SettingWebActivity.class);
				it.putExtra("text", getResources().getString(R.string.about_privacy));
				it.putExtra("http", "https://res.example/aboutus/src/policy.html");
				startActivity(it);
			}
		
		});

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.attach_image:
			// addImage accepts an image whatever the count, so the limit is checked here before
			// the picker opens; a full list shows the three-image message instead.
			if(imageAttachments.canAddMore()){
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				try{
					// Request code 100 is matched in onActivityResult; on a device with no picker
					// the tap has no effect.
					startActivityForResult(intent, 100);  
				}catch(ActivityNotFoundException e){
					e.printStackTrace();
				}
			}else{
				feedbackDialogs.showSubmitDialog(getResources().getString(R.string.setting_feedback__dialog_3_images_msg));			
			}
			break;
		case R.id.sumbit:
			// An empty or malformed email stops submission with a hint dialog; only a valid email
			// goes on to the network and description checks.
			if(TextUtils.isEmpty(emailEdit.getText().toString()) || !isValidEmail(emailEdit.getText().toString())){
				emailInvalidDialog = CommonDialog.show(this,null,getResources().getString(R.string.str_feedback_email_invalid_hint),getResources().getString(R.string.dialog_confirm),null,new View.OnClickListener() {
		  			
		  			@Override
		  			public void onClick(View arg0) {
		  				if(emailInvalidDialog !=null && emailInvalidDialog.isShowing()){
		  					try{
		  						emailInvalidDialog.dismiss();
		  					}catch(Exception e){e.printStackTrace();}
		  				}
		  				
		  			}
		  		},null);
	
			}else{
				fixScreenOrientation();
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * check mail legal
	 * @param email
	 * @return  true for legal, false for illegal
	 */
	public static boolean isValidEmail(String email) {
	    // Null is rejected before matching; matches() needs the whole string to fit, so leading or
	    // trailing spaces fail.
	    if (email == null) {
	        return false;
	    }
	    String check = "^[a-z0-9A-Z_+]+([-|\\.][a-z0-9A-Z_+]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
	    Pattern regex = Pattern.compile(check);
	    Matcher matcher = regex.matcher(email);
	    boolean isMatched = matcher.matches();
	    if(isMatched){
	    	return true;
	    }else{
	    	return false;
	    }
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; a result counts only when it carries an image uri, which
		// addImage then size-checks and may reject with message 3.
		if(requestCode == 100 && data != null){
			Uri uri = data.getData();
			if(uri != null)
			{
				imageAttachments.addImage(uri);
				updateSubmitState();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void fixScreenOrientation() {
		// Checks run in order, network first and then a non-blank description, each returning
		// early with its own message; whitespace-only text such as "   " counts as empty.
		if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
			ToastUtils.showShortRes(FeedbackActivity.this, R.string.sns_msg_network_unavailable);
			return;
		}
		
		if (TextUtils.isEmpty(descriptionEdit.getText()) || TextUtils.isEmpty(descriptionEdit.getText().toString().trim())) {
			feedbackDialogs.showSubmitDialog(getResources().getString(R.string.setting_feedback_problem_description));
			return;
		}
		
		// When FeedbackInfo could not be built the send is skipped, but the progress and success
		// dialogs below still run.
		if(feedbackInfo != null) {
			feedbackInfo.setEmail(emailEdit.getText().toString());
			feedbackInfo.setDescription(descriptionEdit.getText().toString());
			feedbackInfo.setImagePaths(imageAttachments.getImagePaths());
			LayerInfo.submitFeedback(getApplicationContext(),feedbackInfo);
		}
		
		progressDialog.show();// the success dialog is always shown after the delay
		// The delayed task checks isFinishing so no dialog appears after the user has left;
		// closing the success dialog later posts message 4, which clears the form.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isFinishing()){
					progressDialog.dismiss();
					feedbackDialogs.showSubmitDialog(getResources().getString(R.string.setting_feedback_dialog_successfully_submitted));
				}
			}
		}, 3000);

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// GLSurfaceView expects onPause and onResume calls that follow the activity's own;
		// FeedbackInfo forwards them to the view it found.
		if(feedbackInfo != null) {
			feedbackInfo.pauseGl();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(feedbackInfo != null) {
			feedbackInfo.resumeGl();
		}
	}
	
	private void updateSubmitState() {
		// Submit is disabled only when all three inputs are empty; any image, email text or
		// description enables it, and validity is checked only on tap.
		if(imageAttachments.getImageUris().size()==0 && TextUtils.isEmpty(emailEdit.getText()) && TextUtils.isEmpty(descriptionEdit.getText())){
			submitView.setEnabled(false);
		}else{
			submitView.setEnabled(true);
		}
	}

	
	/**
	 * Clearing the text fields fires their watchers, which recompute the submit state and reset
	 * the email styling.
	 */
	private void resetForm() {
		imageAttachments.clearImages();
		emailEdit.setText("");
		descriptionEdit.setText("");
	}
	
	// 1: delete selected image, 2: ask to delete image, 3: image too large, 4: reset form
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages come from ImageAttachments (2 on a slot tap, 3 on a rejected image) and
			// from FeedbackDialogs (1 on delete confirm, 4 when the success dialog closes).
			switch (msg.what) {
			case 1:
				imageAttachments.removeSelected();
				updateSubmitState();
				break;
			case 2:
				feedbackDialogs.showDeleteDialog();	
				break;
			case 3:
				feedbackDialogs.showSubmitDialog(getResources().getString(R.string.setting_feedback_less_than_3mb));
				break;
			case 4:
				resetForm();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	 
	};
	
	@Override
	public void onBackPressed() {
		// Back first closes an open feedback dialog, one per press, and leaves the screen only
		// when none is showing.
		if(feedbackDialogs.dismissDialogs()){
			return;
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Dismissed here so the progress dialog's window is not left attached to the destroyed
		// activity.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}

		super.onDestroy();
	}
	
	@Override
	public boolean needsAdHandling() {
		return false;
	}

	protected boolean needsFullScreen() {
		return false;
	}
}
