/*
 * Feeds MyFirebaseMessagingService a data bundle shaped like a notification push, then checks the
 * notification it posts and the intent behind a tap on it. The same Bundle is sent twice with a
 * different actiontype. Both posts use the same notification id, so the second read sees the
 * replacement.
 */
package com.melnetor.push.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void aNotificationPushIsShownAndItsTapOpensTheWebPageOrTheHomeScreen() {
        Context app = RuntimeEnvironment.getApplication();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Keys under gcm.notification. are read by RemoteMessage as notification fields; the rest
        // arrive as the message's data.
        Bundle push = new Bundle();
        push.putString("gcm.notification.title", "New stickers");
        // actiontype 2 is the case whose tap opens weburl with ACTION_VIEW.
        push.putString("actiontype", "2");
        push.putString("viewtype", "1");
        push.putString("weburl", "https://stickers.example/new");
        push.putString("title", "New stickers");
        service.onMessageReceived(new RemoteMessage(push));
        // Lets any work the service posted to the main thread run before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Read back by the id the service posts under.
        Notification shown = shadowOf(manager).getNotification(22168);
        assertEquals("New stickers", shadowOf(shown).getContentTitle().toString());
        // getSavedIntent is the intent wrapped in the PendingIntent, which is the intent a tap
        // would send.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://stickers.example/new", tap.getDataString());

        // any other action opens the home screen
        push.putString("actiontype", "1");
        // Only actiontype changed, so the notification is replaced under the same id.
        service.onMessageReceived(new RemoteMessage(push));
        shadowOf(Looper.getMainLooper()).idle();
        tap = shadowOf(shadowOf(manager).getNotification(22168).contentIntent).getSavedIntent();
        // Compared by class name string.
        assertEquals("com.melnetor.main.MainActivity", tap.getComponent().getClassName());
    }
}
