/*
 * Base for long-running services: a subclass supplies startWork, and the base calls it both on
 * creation and on each start request. The service is sticky, so the system recreates it after it
 * is killed, and it refuses binding. updateForeground either promotes the service to the
 * foreground with a notification built from the caller's builder, or demotes it and removes that
 * notification. On Android O and later, it first creates a notification channel named after the
 * package.
 */
package com.plugin.alive.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.cydelor.common.eventcollector.EventSender;

import java.util.ConcurrentModificationException;

public abstract class BaseForegroundService extends Service {

    /**
     * A first startService call runs onCreate and then onStartCommand, so startWork runs twice on
     * that path. Implementations must tolerate repeated calls.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        startWork();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startWork();
        // START_STICKY makes the system restart the service after it is killed. The restart calls
        // onStartCommand again, possibly with a null intent, which this method ignores.
        return START_STICKY;
    }


    /** 开启服务的工作任务 */
    protected abstract void startWork();

    /**
     * 开关前台服务。
     */
    protected void updateForeground(int notifyId,Notification.Builder notification, boolean isOpen) {

        // notifyId must be non-zero when opening, since startForeground rejects 0. Closing passes
        // true, which also removes the foreground notification.
        if (isOpen) {
            String Id = this.getPackageName();
            // The channel id and name are both the package name. Creating a channel that already
            // exists does not replace it, so calling this again is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(Id, Id, NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(channel);
                notification.setChannelId(Id);
            }

            Notification nt;
            // From Jelly Bean on, the notification is built and given maximum priority. Older
            // versions fall back to the older getNotification call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                nt = notification.build();
                nt.priority = Notification.PRIORITY_MAX;
            } else {
                nt = notification.getNotification();
            }
            startForeground(notifyId, nt);
            // A ConcurrentModificationException from the analytics call is swallowed, so the
            // service stays in the foreground even if event reporting fails.
            try {
                EventSender.onEvent(getApplicationContext(), "note_features_show");
            }catch (ConcurrentModificationException e){

            }
        } else {
            stopForeground(true);
        }
    }
}
