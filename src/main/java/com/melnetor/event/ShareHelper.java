package com.melnetor.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melnetor.common.R;
import com.melnetor.util.ToastUtils;
import com.cydelor.share.module.facebook.FacebookShare;
import com.cydelor.share.sharetarget.InstalledAppChecker;

/**
 * Share Event pic to social
 */
public class ShareHelper {

    public static String PKG_INSTAGRAM = "com.instagram.android";
    public static String PKG_FACEBOOK = "com.facebook.katana";
    public static String PKG_WHATSAPP = "com.whatsapp";
    public static String PKG_MESSENGER = "com.facebook.orca";
    public static String MORE_TARGET = "more";

    private static ShareHelper instance;

    /**
     * Builds a new instance on every call; the class keeps no state, so each one behaves the same.
     */
    public static ShareHelper getInstance() {
        instance = new ShareHelper();
        return instance;
    }


    /**
     * Share to other apps.
     *
     * @param context The activity
     * @param packageName The package name of the target share which will share to, "more" means the system chooser.
     */
    public void share(final Activity context, ShareContent content, String packageName) {
        if (content == null) {
            ToastUtils.showShortRes(context, R.string.web_share_error);
            return;
        }
        // Facebook goes through FacebookShare only when there is text; otherwise it falls through
        // to the plain send intent.
        if (packageName.equals("com.facebook.katana") && content.text != null && !content.text.isEmpty()) {
            shareToFacebook(context, content);
        } else if (packageName.equals("more")) {
            shareMore(context, content);
        } else {
            //Check if the app is installed in the system. If Yes, go to share directly
            if (InstalledAppChecker.isInstalled(context, packageName)) {
                // The intent is limited to the target package, so no chooser is shown.
                final Intent intent = new Intent(Intent.ACTION_SEND);
                //add title and text
                String string = "";
                if (content.title != null) {
                    // The tag goes right after the title, then a newline before the text.
                    string = content.title + "#SweetSelfie\n";
                }
                if (content.text != null) {
                    string = string + content.text;
                }

                //add image
                if (content.imageUri != null) {
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, content.imageUri);
                } else {
                    intent.setType("text/plain");
                }
                // An empty string is left out so the target app gets no blank text.
                if (!string.equals("")) {
                    intent.putExtra(Intent.EXTRA_TEXT, string);
                }
                //share to app
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(packageName);
                context.startActivity(intent);
            } else {
                showNotInstalledAlert(context, packageName);
            }
        }
    }

    private void shareToFacebook(Activity activity, ShareContent content) {
        FacebookShare.share(activity, content.link, content.text, content.title);
    }

    /**
     * Shares without a target package, letting the system offer the apps.
     *
     * @param context The activity
     */
    public void shareMore(final Activity context, ShareContent content) {
        // No package is set, so the system lets the user pick the app.
        final Intent i = new Intent(Intent.ACTION_SEND);
        String string = "";
        //add title and text
        if (content.title != null) {
            string = content.title + "#SweetSelfie\n";
        }
        if (content.text != null) {
            string = string + content.text;
        }
        //add image
        if (content.imageUri != null) {
            i.setType("image/*");
            i.putExtra(Intent.EXTRA_STREAM, content.imageUri);
        } else {
            i.setType("text/plain");
        }
        if (!string.equals("")) {
            i.putExtra(Intent.EXTRA_TEXT, string);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * When the app not installed. toast alert.
     *
     * @param context     The context
     * @param packageName The to be shared app package name
     */
    private static void showNotInstalledAlert(Context context, String packageName) {
        // Only the four known packages get a message; any other missing app fails without notice.
        if (packageName.equals("com.instagram.android")) {
            ToastUtils.showShort(context.getApplicationContext(),
                    context.getString(R.string.instagram_notinstall_alert));
        } else if (packageName.equals("com.whatsapp")) {
            ToastUtils.showShort(context.getApplicationContext(),
                    context.getString(R.string.whatsapp_notinstall_alert));
        } else if (packageName.equals("com.facebook.orca")) {
            ToastUtils.showShort(context.getApplicationContext(),
                    context.getString(R.string.messenger_notinstall_alert));
        } else if (packageName.equals("com.facebook.katana")) {
            ToastUtils.showShort(context.getApplicationContext(),
                    context.getString(R.string.facebook_notinstall_alert));
        }
    }
}
