package com.minovik.sdk.ad.nativead;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Holds the network's main image or video of a native ad.
 */
public class NativeMediaView extends RelativeLayout {
    public NativeMediaView(Context context) {
        super(context);
    }
}
