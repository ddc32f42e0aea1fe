/*
 * Drives FeedbackActivity end to end. With a valid email and description, submitting posts a body
 * containing both to the address in the "feedback.server" system property, here a local JDK
 * HttpServer. With a malformed email, submitting shows a dialog with the invalid-email hint and
 * the screen stays open. The server's handler completes a future with the request body so the test
 * can wait for the send.
 */
package com.melnetor.selfie.setting.feedback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetor.selfie.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void sendsTheFeedbackToTheServer() throws Exception {
        CompletableFuture<String> received = new CompletableFuture<>();
        // Port 0 lets the OS pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/feedback", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            received.complete(body.toString("UTF-8"));
            // A length of -1 means no response body, and closing the exchange completes the reply
            // to the client.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Set before the activity is built, so the feedback goes to the local server.
        System.setProperty("feedback.server", "http://localhost:" + server.getAddress().getPort() + "/feedback");
        try {
            FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.editText_email)).setText("me@mail.example");
            ((EditText) activity.findViewById(R.id.editText_description)).setText("The camera is dark");
            assertTrue(activity.findViewById(R.id.sumbit).isEnabled());
            activity.findViewById(R.id.sumbit).performClick();
            // Blocks until the handler has run; if nothing arrives, a TimeoutException fails the
            // test after 25 seconds.
            String body = received.get(25, TimeUnit.SECONDS);
            assertTrue(body, body.contains("me@mail.example") && body.contains("The camera is dark"));
        } finally {
            // Done in finally so a failed assertion doesn't leave the property set or the port
            // bound for later tests.
            System.clearProperty("feedback.server");
            server.stop(0);
        }
    }

    @Test
    public void anInvalidEmailIsRefused() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText_email)).setText("not an email");
        activity.findViewById(R.id.sumbit).performClick();
        // Runs pending main-looper work so any dialog the click posted is showing before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_main_text);
        assertTrue(message.getText().toString(),
                message.getText().toString().equals(activity.getString(R.string.str_feedback_email_invalid_hint)));
        assertFalse(activity.isFinishing());
    }
}
