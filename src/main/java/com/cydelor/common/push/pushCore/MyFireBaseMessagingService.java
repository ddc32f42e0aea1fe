/*
 * Receives Firebase pushes and shows each one as a notification by building a
 * FireBaseNotifyManager from the RemoteMessage on the handler's thread. A static switch set from
 * outside makes the service drop every incoming message instead, counting each as a push_discarded
 * event. Otherwise the notification and data fields are logged before display.
 */
package com.cydelor.common.push.pushCore;

import android.os.Handler;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.baseevent.StatsHolder;
import com.cydelor.common.utils.LogUtil;

public class MyFireBaseMessagingService extends FirebaseMessagingService {
    /**
     * Static, so one call to setIsDiscardedWhenRunning affects every instance of the service. It
     * stays false until it is set.
     */
    private static boolean isDiscardedWhenRunning;
    private final String TAG = "MyFireBaseMessagingService";
    /**
     * Bound to the looper of the thread that constructs the service, not the thread that delivers
     * messages.
     */
    private Handler mHandler = new Handler();

    public static void setIsDiscardedWhenRunning(boolean aIsDiscardedWhenRunning) {
        isDiscardedWhenRunning = aIsDiscardedWhenRunning;
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Log.e("MyFireBaseMessage", "onDeleteMessages");
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        Log.e("MyFireBaseMessage", "onMessageReceived");
        // Discarded messages are counted but never shown, and the early return skips both logging
        // and display.
        if (isDiscardedWhenRunning) {
            StatsHolder.instance.onEvent(this.getApplicationContext(), "push_discarded");
            return;
        }

        // Logging is wrapped so that a failure while reading the payload still lets the message
        // reach the display step below.
        try {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            if (notification != null) {
                LogUtil.d(TAG, "getNotification().getBody(): " + notification.getBody());
                LogUtil.d(TAG, "getNotification().getTitle(): " + notification.getTitle());
            }

            LogUtil.d(TAG, "getData() actiontype: " + remoteMessage.getData().get("actionType"));
            LogUtil.d(TAG, "getData() notifytype: " + remoteMessage.getData().get("notifyType"));
            LogUtil.d(TAG, "getData() viewtype: " + remoteMessage.getData().get("viewType"));
            LogUtil.d(TAG, "getData() weburl: " + remoteMessage.getData().get("webUrl"));
            LogUtil.d(TAG, "getData() iconuri: " + remoteMessage.getData().get("iconUrl"));
            LogUtil.d(TAG, "getData() imageuri: " + remoteMessage.getData().get("imageUrl"));
            LogUtil.d(TAG, "getData() appactivity: " + remoteMessage.getData().get("appActivity"));
            LogUtil.d(TAG, "getData() title: " + remoteMessage.getData().get("title"));
            LogUtil.d(TAG, "getData() description: " + remoteMessage.getData().get("description"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 解析消息，显示消息通知
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The RemoteMessage is captured as final so the posted task can still read it
                // after onMessageReceived has returned.
                new FireBaseNotifyManager(getApplicationContext(), remoteMessage);
            }
        });
    }
}
