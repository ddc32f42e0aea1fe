package com.cydelor.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydelor.common.push.pushCore.PushManager;

/**
 * Receives the push notifications' click and cancel broadcasts: a click opens the screen the push
 * names (the wrapped "realIntent").
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ((PushManager.getmPackageName() + ".push.click.action").equals(action)) {
            Intent realIntent = intent.getParcelableExtra("realIntent");
            if (realIntent != null) {
                realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(realIntent);
            }
        }
    }
}
