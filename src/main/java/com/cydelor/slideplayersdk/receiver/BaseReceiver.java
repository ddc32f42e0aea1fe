package com.cydelor.slideplayersdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * A receiver that registers itself at run time on the context it was made with.
 */
public abstract class BaseReceiver extends BroadcastReceiver {
    protected final Context mContext;

    public BaseReceiver(Context context) {
        this.mContext = context;
    }
}
