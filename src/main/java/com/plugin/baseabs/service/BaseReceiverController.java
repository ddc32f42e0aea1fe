/*
 * Wraps one BroadcastReceiver that hands every broadcast to the subclass's handleReceive;
 * subclasses register the receiver field with the context themselves.
 */
package com.plugin.baseabs.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BaseReceiverController {

    public Context context;
    public BroadcastReceiver receiver;
    protected BroadcastReceiver.PendingResult pendingResult;
    public BaseReceiverController(Context context)
    {
        this.context = context;
        if (receiver == null)
        {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The pending result is finished as soon as handleReceive returns, so handlers
                    // must complete their work before returning.
                    pendingResult = goAsync();
                    handleReceive(context, intent);
                    pendingResult.finish();
                }
            };
        }
    }
    public abstract void handleReceive(Context context,Intent intent);
}
