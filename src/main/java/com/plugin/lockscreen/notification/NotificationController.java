/*
 * Posts the feature notifications (memory, CPU, battery, cellular data). Each one is posted when
 * its switch in NotificationSp is on and its interval since the last show has passed; a tap or a
 * dismissal reaches NotificationBroadcastReceiver, which opens the feature and records the show.
 */
package com.plugin.lockscreen.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.plugin.pluginoutad.R;

public class NotificationController {
    /**
     * The one channel for both the feature notifications and the resident notification of
     * NotificationFactory, since both create it through createChannel.
     */
    static final String CHANNEL_ID = "plugin_features";
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still share one
     * controller; it keeps the application context rather than the caller's.
     */
    private static NotificationController instance;

    private final Context context;
    private final NotificationSp notificationSp;
    /**
     * Supplies the interval passed to each NotificationSp interval getter.
     */
    private final NotificationConfig defaults = new NotificationConfig();

    private NotificationController(Context context) {
        this.context = context.getApplicationContext();
        notificationSp = new NotificationSp(this.context);
    }

    public static synchronized NotificationController getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationController(context);
        }
        return instance;
    }

    /**
     * Whether the resident notification with the feature shortcuts is switched on.
     */
    public boolean isResident() {
        return notificationSp.isResidentFunctionEnabled();
    }

    /**
     * The four checks are independent, so one call posts anywhere from none to four notifications.
     * Nothing here updates a show time, so a due notification is posted again on every later call
     * until a show is recorded. For example, with a one-hour interval and a show 90 minutes ago,
     * memory is due.
     */
    public void showLinkNotifications() {
        long now = System.currentTimeMillis();
        if (notificationSp.isMemoryEnabled()
                && now - notificationSp.getMemoryShowTime() >= notificationSp.getMemoryIntervalTime(defaults.getMemoryInterval())) {
            show(4097, R.string.notification_memory_title);
        }
        if (notificationSp.isCpuEnabled()
                && now - notificationSp.getCpuShowTime() >= notificationSp.getCpuIntervalTime(defaults.getCpuInterval())) {
            show(256, R.string.notification_cpu_title);
        }
        if (notificationSp.isPowerEnabled()
                && now - notificationSp.getPowerShowTime() >= notificationSp.getPowerIntervalTime(defaults.getPowerInterval())) {
            show(153, R.string.notification_power_title);
        }
        if (notificationSp.isCellDataEnabled()
                && now - notificationSp.getCellDataShowTime() >= notificationSp.getCellDataIntervalTime(defaults.getCellDataInterval())) {
            show(4610, R.string.notification_cell_data_title);
        }
    }

    /**
     * The type doubles as the notification id, so posting a type again replaces its earlier
     * notification instead of adding a second one.
     */
    private void show(int type, int titleRes) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a channel id is required, and createChannel makes sure the channel exists
        // first.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, createChannel(context))
                : new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_plugin_notification)
                .setContentTitle(context.getString(titleRes))
                .setContentText(context.getString(R.string.notification_tap_to_check))
                .setAutoCancel(true)
                .setContentIntent(broadcast(context, ".NOTIFICATION_CLICK", type))
                .setDeleteIntent(broadcast(context, ".NOTIFICATION_CANCEL", type));
        manager.notify(type, builder.build());
    }

    static PendingIntent broadcast(Context context, String action, int type) {
        // The explicit class routes the broadcast to NotificationBroadcastReceiver, and the action
        // suffix tells a tap from a dismissal.
        Intent intent = new Intent(context.getPackageName() + action)
                .setClass(context, NotificationBroadcastReceiver.class)
                .putExtra("type", type);
        // Each type and action gets its own request code, because with FLAG_UPDATE_CURRENT a
        // shared code would make one PendingIntent overwrite the other. Type 4097 gives 8194 for a
        // click and 8195 for a cancel, and type 153 gives 306 and 307.
        return PendingIntent.getBroadcast(context, type * 2 + (action.endsWith("CLICK") ? 0 : 1), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    static String createChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This runs on every post; creating a channel with an id that already exists keeps that
        // channel instead of making a new one.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.notification_channel_features), NotificationManager.IMPORTANCE_DEFAULT));
        return CHANNEL_ID;
    }
}
