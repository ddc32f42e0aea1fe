/*
 * Sends an image resource and a line of text with a link straight to the Twitter app. It first
 * checks that the package is installed. It then looks for that app's activity among those that
 * handle an image send and pins the intent to it. Without the app it shows a toast and returns
 * false. One shared instance is reached through getInstance.
 */
package com.cydelor.share.module.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.melnetor.util.ToastUtil;
import com.cydelor.share.R;
import com.cydelor.share.core.ShareUtil;

import java.util.List;

public class TwitterShare {

	private static TwitterShare instance = new TwitterShare();
	
	public static TwitterShare getInstance(){
		return instance;
	}	
	
	private TwitterShare(){}
	
	public boolean shareToTwitter(Activity activity){
		if (ShareUtil.isPackageInstalled(activity,"com.twitter.android")) {
			Uri uri = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.share_twitter);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			PackageManager pm = activity.getPackageManager();
			// If no matching activity is found, the intent stays unpinned and startActivity lets
			// the system pick a handler.
			List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
			 for (final ResolveInfo app : activityList) {
				 if ((app.activityInfo.packageName).startsWith("com.twitter.android")) {
					 final ActivityInfo activ = app.activityInfo;
					 shareIntent.setClassName(activ.packageName, activ.name);
					 break;
				 }
			 }
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.putExtra(Intent.EXTRA_TEXT,activity.getString(R.string.share_out_app_to_twitter)+"http://apps.example/apps.html?p=selfie");
			activity.startActivity(shareIntent);
			return true;
		}else{
			ToastUtil.showToast(activity,activity.getString(R.string.twitter_notinstall_alert));
		}				
		return false;
	}

}
