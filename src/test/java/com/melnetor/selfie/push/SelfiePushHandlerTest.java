/*
 * Tests SelfiePushHandler across push action types. Type "3" with an intent URI in appactivity
 * makes a notification intent for that component, which the handler intercepts and later starts in
 * a new task. Type "2" opens its weburl with ACTION_VIEW; without one it falls through to the
 * camera. It makes no notification, and onIntercept returns false for it.
 */
package com.melnetor.selfie.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelfiePushHandlerTest {

    /**
     * An intent URI naming the settings web screen by component.
     */
    private static final String WEB_PAGE = "intent:#Intent;component=sweet.selfie.lite/"
            + "com.melnetor.selfie.setting.SettingWebActivity;end";

    @Test
    public void aTappedPushOpensItsScreenItsWebPageOrTheCamera() {
        Application app = RuntimeEnvironment.getApplication();
        SelfiePushHandler handler = new SelfiePushHandler();

        Bundle data = new Bundle();
        // With type "3", the appactivity intent URI decides which screen the notification opens.
        data.putString("actiontype", "3");
        data.putString("appactivity", WEB_PAGE);
        Intent notifyIntent = handler.doNotify(app, new RemoteMessage(data));
        assertEquals("com.melnetor.selfie.setting.SettingWebActivity", notifyIntent.getComponent().getClassName());
        assertTrue(handler.onIntercept(app, notifyIntent));

        handler.handle(app, notifyIntent);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.melnetor.selfie.setting.SettingWebActivity", started.getComponent().getClassName());
        // The start comes from the application context, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With type "2", the weburl is opened as a VIEW intent on that URL.
        handler.handle(app, new Intent().putExtra("actiontype", "2").putExtra("weburl", "https://example.org/news"));
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/news", started.getDataString());

        // a web push without its page falls through to the app: with no screen named, the camera
        handler.handle(app, new Intent().putExtra("actiontype", "2"));
        assertEquals("com.melnetor.selfie.camera.CameraActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The same bundle relabelled as type "2" yields no notification intent.
        data.putString("actiontype", "2");
        assertNull(handler.doNotify(app, new RemoteMessage(data)));
        assertFalse(handler.onIntercept(app, new Intent().putExtra("actiontype", "2")));
    }

    @Test
    public void aPushNamingNoScreenStartsTheCameraInANewTask() {
        Application app = RuntimeEnvironment.getApplication();
        // Type "3" with no appactivity names no screen, so the camera is started instead.
        new SelfiePushHandler().handle(app, new Intent().putExtra("actiontype", "3"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.melnetor.selfie.camera.CameraActivity", started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
