/*
 * Queues background work that shows the linked notifications through NotificationController.
 */
package com.plugin.lockscreen.notification;

import android.content.Context;
import android.content.Intent;
import androidx.core.app.JobIntentService;

public class NotificationIntentService extends JobIntentService {
    public static void enqueueWork(Context context, Intent intent) {
        try {
            // enqueueWork needs the same job id every time for this service. An
            // IllegalArgumentException from it is swallowed, so a failed enqueue shows nothing and
            // reports nothing.
            enqueueWork(context,
                    NotificationIntentService.class, 10113,
                    intent);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Each work item gets the controller using the service as context.
        NotificationController.getInstance(this).showLinkNotifications();
    }
}
