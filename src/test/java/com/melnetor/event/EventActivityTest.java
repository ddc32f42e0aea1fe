/*
 * Checks the events screen. It downloads the list from "/event/list" on the server named by the
 * "event.server" system property and shows each event's title. Tapping an event opens its page in
 * SettingWebActivity, and the list is kept for a later visit made without the server. A failing
 * download shows the network error view instead. Each test enqueues one response, starts the mock
 * server and builds the activity; teardown clears the property and stops the server.
 */
package com.melnetor.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.selfie.R;
import com.melnetor.selfie.setting.SettingWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // System properties outlive the test instance, so clearing this one keeps a server address
        // from reaching the next test.
        System.clearProperty("event.server");
        server.shutdown();
    }

    /**
     * Serves one response with the given status and body, then opens the activity. The property is
     * set before the activity is built so that its download goes to this server.
     */
    private EventActivity open(String body, int code) throws Exception {
        server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
        server.start();
        // server.url("") ends in "/", so stripping it lets the path "/event/list" be appended with
        // a single slash.
        System.setProperty("event.server", server.url("").toString().replaceAll("/$", ""));
        Application app = RuntimeEnvironment.getApplication();
        EventActivity activity = Robolectric.buildActivity(EventActivity.class,
                new Intent(app, EventActivity.class)).setup().get();
        return activity;
    }

    /**
     * Polls up to 1250 times at 20 ms each, about 25 seconds, running the main looper between
     * checks so posted results land. It does not assert on timeout; the caller's assertions report
     * the failure.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theServersEventsAreListedAndOpenTheirPage() throws Exception {
        EventActivity activity = open("[{\"actType\":1,\"actIcon\":\"\",\"actId\":7,"
                + "\"actTitle\":\"Spring contest\",\"actUrl\":\"https://events.example/spring\"}]", 200);
        RecyclerView list = activity.findViewById(R.id.recyclerview_event_activity);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("/event/list", server.takeRequest().getPath());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_rl).getVisibility());
        // Measuring and laying out the list by hand at 1080x1920 makes its adapter bind the rows
        // read below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals("Spring contest", ((TextView) row.findViewById(R.id.event_item_title)).getText().toString());

        row.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingWebActivity.class.getName(), page.getComponent().getClassName());
        // The event's actUrl reaches the web screen under the "http" extra.
        assertEquals("https://events.example/spring", page.getStringExtra("http"));

        // the list is kept: the next visit shows it without the server
        server.shutdown();
        // This activity is built with no intent and after the server has stopped, so its single
        // item can only come from what the first visit stored.
        EventActivity again = Robolectric.buildActivity(EventActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.recyclerview_event_activity)).getAdapter().getItemCount());
    }

    @Test
    public void aFailedDownloadShowsTheNetworkError() throws Exception {
        EventActivity activity = open("", 500);
        View error = activity.findViewById(R.id.event_network_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
        // On failure the loading view becomes INVISIBLE, whereas on success it becomes GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loading_rl).getVisibility());
    }
}
