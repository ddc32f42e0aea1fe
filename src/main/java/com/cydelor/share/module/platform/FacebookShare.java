/*
 * Shares a fixed store link to Facebook by building link content and handing it to a ShareButton
 * that is created in code and never added to a layout. It then fires the button's own click
 * handling, so the SDK's share flow starts without a visible button.
 */
package com.cydelor.share.module.platform;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareButton;

public class FacebookShare {

    public static void shareLink(Context context) {
        final ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.melnetor.selfie&&referrer=utm_campaign%3Din-sweetselfie-share%26utm_medium%3Dad-analytics%26utm_content%3D29c9b275-f2dc-4fd6-88ae-066f4270f121%26utm_source%3Dflurry"))
                .build();

        ShareButton shareButton = new ShareButton(context);
        shareButton.setShareContent(shareLinkContent);
        shareButton.callOnClick();
    }

    /**
     * Sends one picture to Messenger through the SDK's message dialog.
     */
    public static void share(Activity activity, Uri photoUri) {
        SharePhoto photo = new SharePhoto.Builder().setImageUrl(photoUri).build();
        MessageDialog.show(activity, new SharePhotoContent.Builder().addPhoto(photo).build());
    }
}
