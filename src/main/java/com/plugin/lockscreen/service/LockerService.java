/*
 * A sticky foreground service that keeps the lock-screen feature running. onCreate subscribes the
 * service to EventBus, creates and registers the screen-event and power receiver controllers once
 * each, and starts LockManager. onDestroy undoes those registrations. startWork, an override of
 * the base foreground service, puts the service in the foreground with either a factory-built
 * notification or a bare channel notification. onStartCommand returns START_STICKY, so the system
 * recreates the service after killing it.
 */
package com.plugin.lockscreen.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.plugin.alive.service.BaseForegroundService;
import com.plugin.baseabs.util.EventMessage;
import com.plugin.charge.PowerReceiverController;
import com.plugin.lockscreen.control.LockManager;
import com.plugin.lockscreen.notification.NotificationController;
import com.plugin.lockscreen.notification.NotificationFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockerService extends BaseForegroundService {
    private LockerReceiverController lockerReceiverController;
    private PowerReceiverController powerReceiverController;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        // The null checks keep a repeated onCreate on the same instance from registering duplicate
        // receivers.
        if (lockerReceiverController == null) {
            lockerReceiverController = new LockerReceiverController(this);
            lockerReceiverController.register();
        }
        if (powerReceiverController == null) {
            this.powerReceiverController = new PowerReceiverController(this);
            this.powerReceiverController.registerReceivers();
        }

        LockManager lockManager = LockManager.getInstance(this);
        lockManager.start();
    }

    /**
     * MAIN thread mode delivers messages on the UI thread whatever thread posted them. Any
     * non-empty tag other than UPDATE_RESIDENT falls into the empty default, so messages such as
     * CLICK_HOME_FINISH_LOCK do nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        String tag = event.getMessage();
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        switch (tag) {
            case "UPDATE_RESIDENT":
                // UPDATE_RESIDENT 暂不处理
                break;
            default:
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY replaces whatever the base class returned; after a kill the system restarts
        // the service with a null intent.
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    protected void startWork() {
        try {
            Notification.Builder highPriorityNotificationBuilder = NotificationFactory.buildForegroundNotification(this);
            // A null builder makes the code fall back to an empty notification on a channel named
            // "LockerService". Below Android O nothing is shown and this method does not enter the
            // foreground.
            if (highPriorityNotificationBuilder == null) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final String CHANNEL_ID = "LockerService";
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Creating a channel whose id already exists does not add a second channel, so
                    // running this on every call leaves only one channel.
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(notificationChannel);
                    startForeground(10281, notificationBuilder.build());
                }
            } else {
                // The factory builder is forwarded together with NotificationController's resident
                // flag.
                updateForeground(152, highPriorityNotificationBuilder, NotificationController.getInstance(this).isResident());
            }
        } catch (Exception e) {
            // Any exception, including a refused foreground start, is only printed, so service
            // startup continues.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lockerReceiverController != null) {
            lockerReceiverController.unregister();
        }
        if (powerReceiverController != null) {
            powerReceiverController.unregisterReceivers();
        }
        // This pairs with the register call in onCreate; without it the bus would keep a reference
        // to the destroyed service and keep delivering to it.
        EventBus.getDefault().unregister(this);
    }
}
