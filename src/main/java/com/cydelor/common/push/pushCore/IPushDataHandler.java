package com.cydelor.common.push.pushCore;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

/**
 * An app's handling of push data: whether it builds a push's notification itself (and the intent
 * behind it), and whether and how it handles a tapped notification's intent.
 */
public interface IPushDataHandler {

    boolean onInterceptNotifyManager(Context context, RemoteMessage remoteMessage);

    Intent doNotify(Context context, RemoteMessage remoteMessage);

    boolean onIntercept(Context context, Intent launcherIntent);

    boolean handle(Context context, Intent intent);
}
