package com.minovik.sdk.ad.nativead;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Holds the advertiser's icon of a native ad.
 */
public class NativeIconView extends RelativeLayout {
    public NativeIconView(Context context) {
        super(context);
    }
}
