/*
 * Follows the app's startup service through to event delivery. Starting the Application queues a
 * KeepLiveService start. The test replays that start after wiring a real EventService binder into
 * the shadow application, so that binding returns it. It then checks that an event enqueued before
 * binding, and one logged afterwards, both show up in the logs.
 */
package com.cydelor.baseevent.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.melnetor.analytics.PendingEvents;
import com.melnetor.stat.StatApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The app starts KeepLiveService, which binds EventService; the app's events then reach its listeners. */
@RunWith(RobolectricTestRunner.class)
public class KeepLiveServiceTest {

    @After
    public void unbind() {
        // Clears the binder held by the service factory so the next test starts unbound.
        ServiceFactory.Companion.getInstance().setBinder(null);
    }

    /**
     * True when any log line under the tag contains the text.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void eventsGoThroughTheBoundEventServiceToTheAppsListeners() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's startup has already requested this service; the shadow records the request
        // instead of starting it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KeepLiveService.class.getName(), started.getComponent().getClassName());
        // an event held before the service is bound
        PendingEvents.enqueue("ad_collage_gallery_request");
        EventService events = Robolectric.buildService(EventService.class).create().get();
        // Any bindService call for the EventService component now receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EventService.class),
                events.onBind(new Intent(app, EventService.class)));
        // create plus one startCommand (flags 0, startId 1) runs the service. Idling then delivers
        // the queued connection callback.
        Robolectric.buildService(KeepLiveService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // The event held in PendingEvents is delivered once the binder is connected.
        assertTrue(logged("MobclickAgent", "event ad_collage_gallery_request"));
        // An event logged after binding must reach both log tags.
        StatApi.onEvent(app, "share_click_button");
        assertTrue(logged("MobclickAgent", "event share_click_button"));
        assertTrue(logged("EventSender", "share_click_button"));
    }
}
