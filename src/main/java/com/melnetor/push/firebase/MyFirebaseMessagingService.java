/*
 * Receives Firebase messages and sends each one down one of two paths. Data messages whose
 * processor field matches a fixed vendor value go to FireBaseNotifyManager. Community data pushes
 * go to PushCenter's listeners. Messages that carry a
 * notification payload have their fields logged and are passed to PushNotificationHelper. Both
 * paths are posted to a Handler created with the service instance, so the work runs on the looper
 * of the thread that built the service, not inside the callback itself.
 */
package com.melnetor.push.firebase;

import android.os.Handler;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.challenge.push.pushCore.PushCenter;
import com.cydelor.common.push.pushCore.FireBaseNotifyManager;
import com.cydelor.common.push.pushCore.MyFireBaseMessagingService;

public class MyFirebaseMessagingService extends MyFireBaseMessagingService {
    private final String logTag = "MyFirebaseMessagingS";
    private Handler handler = new Handler();
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Vendor messages return early, so they never reach the notification path even if they
        // also carry a notification payload.
        if (remoteMessage.getData() != null && "examplevendor".equals(remoteMessage.getData().get("processor"))) {
            handler.post(() -> handleLanrovoMessage(remoteMessage));
            return;
        }
        // A community push goes to the community's listeners; messages with neither the vendor
        // marker nor a notification payload show nothing.
        handler.post(() -> PushCenter.onMessageReceived(remoteMessage.getData()));
        if (remoteMessage.getNotification() != null) {

            Log.d(logTag, "getNotification().getBody(): " + remoteMessage.getNotification().getBody());
            Log.d(logTag, "getNotification().getTitle(): " + remoteMessage.getNotification().getTitle());
            Log.d(logTag, "getData() actiontype: " + remoteMessage.getData().get("actiontype"));
            Log.d(logTag, "getData() notifytype: " + remoteMessage.getData().get("notifytype"));
            Log.d(logTag, "getData() viewtype: " + remoteMessage.getData().get("viewtype"));
            Log.d(logTag, "getData() weburl: " + remoteMessage.getData().get("weburl"));
            Log.d(logTag, "getData() iconuri: " + remoteMessage.getData().get("iconuri"));
            Log.d(logTag, "getData() imageuri: " + remoteMessage.getData().get("imageuri"));
            Log.d(logTag, "getData() appactivity: " + remoteMessage.getData().get("appactivity"));
            Log.d(logTag, "getData() title: " + remoteMessage.getData().get("title"));
            Log.d(logTag, "getData() description: " + remoteMessage.getData().get("description"));

            handler.post(() -> showNotification(remoteMessage));
        }
    }

    private void showNotification(RemoteMessage remoteMessage) {
        PushNotificationHelper.showNotification(getApplicationContext(), remoteMessage);
    }

    private void handleLanrovoMessage(RemoteMessage remoteMessage){
        // The new manager instance is not stored anywhere.
        new FireBaseNotifyManager(getApplicationContext(), remoteMessage);
    }
}
