/*
 * Feeds data messages straight into MyFireBaseMessagingService.onMessageReceived and inspects what
 * the shadow NotificationManager received. message builds the payload, and only its actionType and
 * appActivity change between tests. The first test follows a notification's content intent through
 * the click broadcast to the started activity. The second checks that two notifications keep
 * separate target screens. The third checks the static discard switch.
 */
package com.cydelor.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.cydelor.common.push.pushCore.MyFireBaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MyFireBaseMessagingServiceTest {

    private static RemoteMessage message(String actionType, String appActivity) {
        Bundle data = new Bundle();
        data.putString("actionType", actionType);
        data.putString("appActivity", appActivity);
        data.putString("viewType", "1");
        data.putString("title", "New stickers");
        data.putString("description", "Try them");
        return new RemoteMessage(data);
    }

    @Test
    public void aPushIsShownAndItsClickOpensTheScreenItNames() {
        Context app = RuntimeEnvironment.getApplication();
        MyFireBaseMessagingService service = Robolectric.buildService(MyFireBaseMessagingService.class).create().get();
        service.onMessageReceived(message("3", "com.melnetor.selfie.camera.CameraActivity"));
        // Runs the work the service posted to the main looper before notifications are counted.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);

        // The click goes through the receiver that PushManager registered at the start, which
        // opens the pushed screen.
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        // The content intent is a broadcast whose action is built from the package name, not a
        // direct activity launch.
        assertEquals(app.getPackageName() + ".push.click.action", click.getAction());
        app.sendBroadcast(click);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.melnetor.selfie.camera.CameraActivity", opened.getComponent().getClassName());
    }

    @Test
    public void eachOfTwoPushesOpensItsOwnScreen() {
        Context app = RuntimeEnvironment.getApplication();
        MyFireBaseMessagingService service = Robolectric.buildService(MyFireBaseMessagingService.class).create().get();
        service.onMessageReceived(message("3", "com.melnetor.selfie.camera.CameraActivity"));
        service.onMessageReceived(message("3", "com.melnetor.gallery.GalleryActivity"));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Set<String> opened = new HashSet<>();
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            Intent click = shadowOf(shown.contentIntent).getSavedIntent();
            // Each click intent carries its target in a realIntent extra; two distinct names in
            // the set show that the second push did not overwrite the first one's intent.
            opened.add(((Intent) click.getParcelableExtra("realIntent")).getComponent().getClassName());
        }
        assertEquals(new HashSet<>(Arrays.asList("com.melnetor.selfie.camera.CameraActivity",
                "com.melnetor.gallery.GalleryActivity")), opened);
    }

    @Test
    public void pushesAreDroppedWhileTheAppDiscardsThem() {
        Context app = RuntimeEnvironment.getApplication();
        // The flag is static, so the finally block turns it off again and later tests are not
        // affected.
        MyFireBaseMessagingService.setIsDiscardedWhenRunning(true);
        try {
            MyFireBaseMessagingService service = Robolectric.buildService(MyFireBaseMessagingService.class).create().get();
            // A push with actionType 1 and no target screen; nothing reaches the notification
            // manager while discarding is on.
            service.onMessageReceived(message("1", null));
            shadowOf(Looper.getMainLooper()).idle();
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        } finally {
            MyFireBaseMessagingService.setIsDiscardedWhenRunning(false);
        }
    }
}
