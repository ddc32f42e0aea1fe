/*
 * The resident notification of the lock screen service: a tap opens the memory scan.
 */
package com.plugin.lockscreen.notification;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import com.plugin.pluginoutad.R;

public class NotificationFactory {

    /**
     * Returns the builder unbuilt, so the lock screen service can add to it before building.
     */
    public static Notification.Builder buildForegroundNotification(Context context) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, NotificationController.createChannel(context))
                : new Notification.Builder(context);
        // setOngoing keeps the notification from being swiped away. Its click reuses type 4097 and
        // so the memory notification's request code, so both share one PendingIntent.
        return builder.setSmallIcon(R.drawable.ic_plugin_notification)
                .setContentTitle(context.getString(R.string.notification_resident_title))
                .setContentText(context.getString(R.string.notification_tap_to_check))
                .setOngoing(true)
                .setContentIntent(NotificationController.broadcast(context, ".NOTIFICATION_CLICK", 4097));
    }
}
