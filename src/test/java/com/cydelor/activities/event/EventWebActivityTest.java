/*
 * Starts the event web activity under Robolectric with a page URL in its intent extras and
 * inspects the WebView through its shadow. After the first load, each test feeds one link straight
 * into the installed WebViewClient. The first test uses a web link and the second a tel: link.
 * Both expect the link to leave the app as a started activity intent carrying that link.
 */
package com.cydelor.activities.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.cydelor.activities.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The event page: it loads the page it is started with, and sends a social or phone link out of the app. */
@RunWith(RobolectricTestRunner.class)
public class EventWebActivityTest {

    @Test
    public void loadsTheEventPageAndOpensSocialLinksOutside() {
        // The event name extra is set here, but nothing below asserts on it.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EventWebActivity.class)
                .putExtra("EXTRA_KEY_WEB_URL", "https://activities.app.example/summer")
                .putExtra("EXTRA_KEY_EVENT_NAME", "summer");
        // setup() runs create, start, resume and visible, so the first page load has been
        // requested before the assertions run.
        EventWebActivity activity = Robolectric.buildActivity(EventWebActivity.class, start).setup().get();
        WebView webView = activity.findViewById(R.id.model_search_web_view);
        assertEquals("https://activities.app.example/summer", shadowOf(webView).getLastLoadedUrl());

        // Calls the client directly, as a tapped link would. The return value is ignored; only the
        // started intent is checked.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://twitter.com/sweet");
        // Takes the next intent from the shadow's queue of started activities.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals(Uri.parse("https://twitter.com/sweet"), sent.getData());
    }

    /** A phone link on the event page goes to the app that dials, not to the page's own view. */
    @Test
    public void phoneLinkOpensOutside() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EventWebActivity.class)
                .putExtra("EXTRA_KEY_WEB_URL", "https://activities.app.example/summer");
        EventWebActivity activity = Robolectric.buildActivity(EventWebActivity.class, start).setup().get();
        WebView webView = activity.findViewById(R.id.model_search_web_view);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:5551234");
        // The last loaded URL is still the event page, so the tel: link was not loaded inside the
        // WebView.
        assertEquals("https://activities.app.example/summer", shadowOf(webView).getLastLoadedUrl());
        assertEquals(Uri.parse("tel:5551234"), shadowOf(activity).getNextStartedActivity().getData());
    }
}
