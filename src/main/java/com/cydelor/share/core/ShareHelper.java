/*
 * Sends the current image to a chosen social app or to the system chooser through one shared
 * instance. getInstance stores the latest activity, share text and image URI in the single static
 * instance. shareTo then checks connectivity, dispatches on a numeric platform code to a per-app
 * method and logs a share_event with a share_item label. Most per-app methods check that the
 * target package is installed, build an ACTION_SEND image intent aimed at it and hand it to
 * launchIntent, which turns file URIs into FileProvider content URIs on API 24 and above. When a
 * target cannot be resolved, a delayed handler message restores the matching share button
 * background.
 */
package com.cydelor.share.core;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.FileProvider;
import android.widget.LinearLayout;

import com.melnetor.analytics.Analytics;
import com.cydelor.share.R;

import java.io.File;
import java.util.HashMap;

public class ShareHelper {

	// Restores the share button background after a share target could not be resolved
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {

			// Message 1 resets the Instagram button and message 2 the Facebook one. The view is
			// looked up through whichever activity the instance holds when the message is handled,
			// so the button must exist in that activity's layout.
			if (msg.what == 1) {
				LinearLayout button = activity.findViewById(R.id.share_overlay_button_instagram);
				button.setBackgroundResource(R.drawable.shape_ins_normal);
			}
			
			if(msg.what==2){
				LinearLayout button = activity.findViewById(R.id.share_overlay_button_facebook);
				button.setBackgroundResource(R.drawable.shape_fb_normal);
			}

			super.handleMessage(msg);
		};
	};
	/**
	 * The single instance shared by all callers; it keeps a reference to the most recently passed
	 * activity until that activity is destroyed.
	 */
	private static ShareHelper instance = null;
	private Activity activity;
	private Uri imageUri;
	private String shareText;

	private ShareHelper(Activity activity, String shareText, Uri imageUri) {
		this.activity = activity;
		this.shareText = shareText;
		this.imageUri = imageUri;
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override public void onActivityCreated(Activity a, Bundle b) {}
			@Override public void onActivityStarted(Activity a) {}
			@Override public void onActivityResumed(Activity a) {}
			@Override public void onActivityPaused(Activity a) {}
			@Override public void onActivityStopped(Activity a) {}
			@Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			@Override public void onActivityDestroyed(Activity a) {
				if (a == ShareHelper.this.activity) {
					handler.removeCallbacksAndMessages(null);
					a.getApplication().unregisterActivityLifecycleCallbacks(this);
					if (instance == ShareHelper.this) {
						instance = null;
					}
				}
			}
		});
	}

	private void setActivity(Activity activity){
		this.activity = activity;
	}
	private void setShareText(String shareText){
		this.shareText = shareText;
	}
	private void setImageUri(Uri imageUri){
		this.imageUri = imageUri;
	}
	
	/**
	 * Reuses the existing instance and overwrites all three values, so a later call replaces the
	 * activity and image of any earlier caller; the handler is created once per instance, and a new
	 * instance is created after the held activity is destroyed.
	 */
	public static ShareHelper getInstance(Activity activity, String shareText, Uri imageUri){
		if(instance!=null){
			instance.setActivity(activity);
			instance.setShareText(shareText);
			instance.setImageUri(imageUri);
		}else{
			instance = new ShareHelper(activity, shareText, imageUri);
		}
		return instance;
	}
	
	public void shareTo(int platform) {

		// With no connected network nothing is shared and no analytics event is sent.
		boolean connected = ShareUtil.isNetworkConnected(activity);
		if (!connected) {
			return;
		}

		HashMap<String, String> map = new HashMap<String, String>();

		// A code matching no case runs no share method but still logs share_event with an empty
		// parameter map.
		switch (platform) {
		case 65554:
			shareInstagram();
			map.put("share_item", "INSTAGRAM");
			break;
		case 65544:
			shareFacebook();
			map.put("share_item", "FACEBOOK");
			break;
		case 65552:
			shareOther();
			map.put("share_item", "OTHER");
			break;
		case 65545:
			shareTwitter();
			map.put("share_item", "TWITTER");
			break;
		case 65538:
			shareWechat();
			map.put("share_item", "WECHAT");
			break;
		case 65539:
			shareWechatTimeline();
			map.put("share_item", "WECHATGP");
			break;
		case 65556:
			shareMessenger();
			map.put("share_item", "FBMESSENGER");
			break;
		case 65537:
			shareQq();
			map.put("share_item", "QQ");
			break;
		case 65536:
			shareQqAvatar();
			map.put("share_item", "QQAvatar");
			break;
		case 65542:
			shareQzone();
			map.put("share_item", "QZONE");
			break;
		case 65540:
			shareSina();
			map.put("share_item", "SINA");
			break;
		case 65557:
			shareWhatsapp();
			map.put("share_item", "WHATSAPP");
			break;
		}
		// Logged after the share method returns, whether it launched an app or only showed a
		// not-installed toast.
		Analytics.logEventWithParams(activity, "share_event", map);
	}

	private void shareQq() {
		boolean isInstall = ShareUtil.isPackageInstalled(activity, "com.tencent.mobileqq");
		if (!isInstall) {
			ToastUtil.showToast(activity, activity.getString(R.string.qq_notinstall_alert));
		}
	}

	private void shareQzone() {
		boolean isInstall = ShareUtil.isPackageInstalled(activity, "com.tencent.mobileqq");
		if (!isInstall) {
			ToastUtil.showToast(activity, activity.getString(R.string.qq_notinstall_alert));
		}
	}

	private void shareQqAvatar() {
		boolean isInstall = ShareUtil.isPackageInstalled(activity, "com.tencent.mobileqq");
		if (!isInstall) {
			ToastUtil.showToast(activity, activity.getString(R.string.qq_notinstall_alert));
		}
	}

	private void shareFacebook() {
		boolean isFBInstall = ShareUtil.isPackageInstalled(activity, "com.facebook.katana");
		if (isFBInstall) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
			shareIntent.setPackage("com.facebook.katana");

			// There are two failure paths: a missing package only shows a toast, while an
			// installed package that no activity accepts also posts message 2 after 50 ms to reset
			// the Facebook button background.
			if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
				launchIntent(shareIntent);
			} else {
				ToastUtil.showToast(activity, activity.getString(R.string.facebook_notinstall_alert));
				handler.sendEmptyMessageDelayed(2, 50);
			}
		} else {
			ToastUtil.showToast(activity, activity.getString(R.string.facebook_notinstall_alert));
		}

	}

	private void shareInstagram() {
			boolean isInstInstall = ShareUtil.isPackageInstalled(activity, "com.instagram.android");
			if (isInstInstall) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				shareIntent.setPackage("com.instagram.android");
				
				// Same pattern as Facebook, but the unresolved case posts message 1 to reset the
				// Instagram button.
				if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
					launchIntent(shareIntent);
				} else {
					ToastUtil.showToast(activity, activity.getString(R.string.instagram_notinstall_alert));
					handler.sendEmptyMessageDelayed(1, 50);
				}
			} else {
				ToastUtil.showToast(activity, activity.getString(R.string.instagram_notinstall_alert));
			}
	}

	private void shareOther() {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		// On API 24 and above, a file URI is converted here on the inner intent, and the read
		// grant is added to it, before the intent is wrapped in the chooser. The authority string
		// must match a FileProvider declared for the app.
		if(Build.VERSION.SDK_INT >= 24 && this.imageUri!=null && this.imageUri.getScheme().equals("file")){
			File file=new File(this.imageUri.getPath());
			Uri shareUri = FileProvider.getUriForFile(activity,"sweet.selfie.lite.provider",file);
			shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			launchIntent(Intent.createChooser(shareIntent, activity.getResources().getText(R.string.share_send_to)));
		}else{
			shareIntent.putExtra(Intent.EXTRA_STREAM, this.imageUri);
			launchIntent(Intent.createChooser(shareIntent, activity.getResources().getText(R.string.share_send_to)));
		}
	}

	private void shareTwitter() {
		boolean isTwitterInstall = ShareUtil.isPackageInstalled(activity, "com.twitter.android");
		if (isTwitterInstall) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
			shareIntent.setPackage("com.twitter.android");
			launchIntent(shareIntent);
		} else {
			ToastUtil.showToast(activity, activity.getString(R.string.twitter_notinstall_alert));
		}
	}

	private void shareWechat() {

		// Uses the application context for both the install check and the toast.
		boolean isWXInstall = ShareUtil.isPackageInstalled(activity.getApplicationContext(), "com.tencent.mm");
		if (isWXInstall) {

			Intent intent = new Intent();
			// An explicit component targets a specific WeChat activity instead of letting the
			// system resolve by package; the timeline variant differs only in the activity class.
			ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
			intent.setComponent(comp);
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, imageUri);
			launchIntent(intent);

		} else {
			ToastUtil.showToast(activity.getApplicationContext(), activity.getApplicationContext().getString(R.string.wechat_notinstall_alert));
		}
	}

	/**
	 * Also callable directly, which bypasses the network check and analytics in shareTo.
	 */
	public void shareWechatTimeline() {

		boolean isWXInstall = ShareUtil.isPackageInstalled(activity.getApplicationContext(), "com.tencent.mm");
		if (isWXInstall) {
			Intent intent = new Intent();
			ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
			intent.setComponent(comp);
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, imageUri);
			launchIntent(intent);
		} else {
			ToastUtil.showToast(activity.getApplicationContext(), activity.getApplicationContext().getString(R.string.wechat_notinstall_alert));
		}
	}

	private void shareSina() {

	}

	private void shareMessenger() {
			boolean isMesInstall = ShareUtil.isPackageInstalled(activity, "com.facebook.orca");
			if (isMesInstall) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				shareIntent.setPackage("com.facebook.orca");
				
				// When the intent does not resolve, the Facebook alert text is shown and no button
				// reset is posted.
				if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
					launchIntent(shareIntent);
				} else {
					ToastUtil.showToast(activity, activity.getString(R.string.facebook_notinstall_alert));
				}
			} else {
				ToastUtil.showToast(activity, activity.getString(R.string.messenger_notinstall_alert));
			}
	}

	private void shareWhatsapp() {
		boolean isWtsAppInstall = ShareUtil.isPackageInstalled(activity, "com.whatsapp");
		if (isWtsAppInstall) {
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
			shareIntent.setPackage("com.whatsapp");
			launchIntent(shareIntent);
		} else {
			ToastUtil.showToast(activity, activity.getString(R.string.whatsapp_notinstall_alert));
		}
	}

	// On Android N and later, file:// URIs are swapped for FileProvider content URIs before launching
	public void launchIntent(Intent intent){
			// Below API 24 the intent is started unchanged.
			if (Build.VERSION.SDK_INT >= 24){
			Uri shareUri =null;
			Uri streamUri =null;
			Uri dataUri =  intent.getData();
			// The data URI is converted first; if FileProvider rejects the file, for example one
			// outside its configured paths, the method returns and nothing is launched.
			if(dataUri!=null && dataUri.getScheme().equals("file")){
				File dataFile = new File(dataUri.getPath());
				try{
					shareUri = FileProvider.getUriForFile(activity.getApplicationContext(),"sweet.selfie.lite.provider", dataFile);
				}catch(Exception e){
					return;
				}
				intent.setData(shareUri);
				intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			// EXTRA_STREAM is converted the same way but without the catch, so a rejected stream
			// file throws to the caller.
			streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if(streamUri!=null && streamUri.getScheme().equals("file")) {
				File streamFile = new File(streamUri.getPath());
				streamUri = FileProvider.getUriForFile(activity.getApplicationContext(), "sweet.selfie.lite.provider", streamFile);
				intent.putExtra(Intent.EXTRA_STREAM,streamUri);
				intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}
		// Every path that gets past the data conversion reaches this call, including the chooser
		// intents from shareOther.
		activity.startActivity(intent);
	}
}
