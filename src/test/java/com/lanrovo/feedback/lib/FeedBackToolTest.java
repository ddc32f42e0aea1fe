/*
 * Checks FeedBackTool.sendFeedbackEmailAsync with and without an app that handles mailto. With no
 * such app the listener hears onNoMailApp. Once one is registered, the listener hears
 * onChooserStarted and a chooser is started. Its inner intent targets that app, carries the body
 * text and attaches a log through the tool's FileProvider.
 */
package com.lanrovo.feedback.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FeedBackToolTest {

    /**
     * Starts an async send and polls up to 100 x 50 ms = 5 s, idling the main looper, until either
     * callback sets the outcome; it returns null if neither comes. The same singleton gets a new
     * listener on every call.
     */
    private String send(Application app) throws Exception {
        AtomicReference<String> outcome = new AtomicReference<>();
        FeedBackTool tool = FeedBackTool.Companion.getInstance();
        tool.setListener(new FeedBackTool.FeedbackListener() {
            public void onChooserStarted() { outcome.set("chooser"); }
            public void onNoMailApp() { outcome.set("none"); }
        });
        // The expected body is "it crashes", three newlines, "OK" (the text of
        // android.R.string.ok), a newline, then "UserId: u1".
        tool.sendFeedbackEmailAsync("it crashes", "u1", "help@example.com",
                android.R.string.ok, android.R.string.cancel, android.R.string.copy, app);
        for (int i = 0; i < 100 && outcome.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome.get();
    }

    // One test: FileProvider caches its roots statically, and each Robolectric test has its own cache dir.
    @Test
    public void mailAppGetsChooserWithLogAttachmentElseNoMailAppIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No activity handles mailto yet, so the tool reports that there is no mail app.
        assertEquals("none", send(app));

        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // Registers an activity with an ACTION_SENDTO filter in the default category for the
        // mailto scheme, so a mailto query resolves to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);

        assertEquals("chooser", send(app));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mailIntent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The inner intent is pinned to the registered component rather than left open.
        assertEquals(mail, mailIntent.getComponent());
        assertTrue(mailIntent.getStringExtra(Intent.EXTRA_TEXT).startsWith("it crashes\n\n\nOK\nUserId: u1"));
        Uri log = mailIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The log is attached as a content URI under the tool's provider authority.
        assertEquals("sweet.selfie.lite.feedback.provider", log.getAuthority());
    }
}
