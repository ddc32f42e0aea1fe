/*
 * Creates the event service directly, gets its interface through onBind, and registers a name
 * listener and a map listener that record into the test's lists. The first test logs one event
 * with flags and checks the listener and the EventSender log. The second blocks an event and logs
 * it with params holding a null value. It expects the map listener to get the params without the
 * null entry, and nothing to be logged under EventSender.
 */
package com.cydelor.baseevent.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * A plain Application replaces the app's own, so the app's startup code does not run in these
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventServiceTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Raw Map matches the parameter type of the map listener's callback.
     */
    private final List<Map> maps = new ArrayList<>();

    private IEventInterface bind() throws Exception {
        EventService service = Robolectric.buildService(EventService.class).create().get();
        IBinder binder = service.onBind(new Intent());
        // For a binder in the same process, asInterface returns the local object, so the calls
        // below run directly rather than through IPC.
        IEventInterface events = IEventInterface.Stub.asInterface(binder);
        events.addListener(new IEventListener.Stub() {
            @Override public void onEvent(String eventName) { EventServiceTest.this.events.add(eventName); }
            // flush is not exercised by these tests.
            @Override public void flush() { }
            // Each stub serves as its own binder.
            @Override public IBinder asBinder() { return this; }
        });
        events.addMapListener(new IEventMapListener.Stub() {
            @Override public void onEventMap(String eventName, Map params) { maps.add(params); }
            @Override public IBinder asBinder() { return this; }
        });
        return events;
    }

    @Test
    public void loggedEventsReachListenersAndConfig() throws Exception {
        IEventInterface service = bind();
        // Only the name listener and the EventSender log are checked; the flag values themselves
        // are not asserted on.
        service.logEventWithFlags("share_click_button", false, false, true, false, false);
        assertEquals(Collections.singletonList("share_click_button"), events);
        assertTrue(ShadowLog.getLogsForTag("EventSender").stream().anyMatch(l -> l.msg.startsWith("share_click_button")));
    }

    @Test
    public void paramsDropNullsAndBlockedEventsStayLocal() throws Exception {
        IEventInterface service = bind();
        HashMap<Object, Object> params = new HashMap<>();
        params.put("from", "gallery");
        // A null value is added to check that it is removed before the params reach the map
        // listener.
        params.put("empty", null);
        // The block list is set before logging, so the event still reaches listeners but nothing
        // appears under EventSender.
        service.setBlockedEvents(Collections.singletonList("blocked"));
        service.logEventWithParams("blocked", params, true, false, true, false, false);
        // Only the non-null entry remains in the params delivered to the map listener.
        assertEquals(Collections.singletonMap("from", "gallery"), maps.get(0));
        assertTrue(ShadowLog.getLogsForTag("EventSender").isEmpty());
    }
}
