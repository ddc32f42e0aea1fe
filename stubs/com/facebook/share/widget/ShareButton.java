/* Stand-in for the Facebook SDK's share button. There is no Facebook SDK here: a click hands the
   content's link to the Facebook app through the system's send intent. */
package com.facebook.share.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.facebook.share.model.ShareContent;

public class ShareButton extends Button {
    private ShareContent content;

    public ShareButton(Context context) {
        super(context);
        setOnClickListener(v -> share());
    }

    public void setShareContent(ShareContent content) {
        this.content = content;
    }

    private void share() {
        if (content == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .setPackage("com.facebook.katana")
                .putExtra(Intent.EXTRA_TEXT, String.valueOf(content.getContentUrl()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
