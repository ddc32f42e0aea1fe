/* Stand-in for the Facebook SDK's Messenger dialog. There is no Facebook SDK here: the content is
   handed to the Messenger app through the system's send intent. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareContent;

public class MessageDialog {

    public static void show(Activity activity, ShareContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("image/*")
                .setPackage("com.facebook.orca")
                .putExtra(Intent.EXTRA_STREAM, content.getContentUrl())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
