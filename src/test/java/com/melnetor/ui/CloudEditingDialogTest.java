/*
 * Shows CloudEditingDialog in a plain FragmentActivity and drives its timing through Robolectric's
 * main looper. One test advances four seconds of looper time, reads the percent label and closes
 * the dialog with its close button. The other waits in real time for the dialog's timeout and
 * checks that its listener hears onCancelled.
 */
package com.melnetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnetor.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CloudEditingDialogTest {

    @Test
    public void countsUpWhileWaitingAndItsCloseButtonDismissesIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // This test uses the string constructor and show(); the timeout test uses the no-argument
        // constructor and showDialog.
        CloudEditingDialog dialog = new CloudEditingDialog("AI_OVERLY");
        dialog.show(activity.getSupportFragmentManager(), "editing");
        // After four seconds of looper time the counter is expected to read 99% rather than 100%
        // while the work is still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        TextView percent = dialog.getView().findViewById(R.id.tv_percent);
        assertEquals("99%", percent.getText().toString());
        dialog.getView().findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A dismissed DialogFragment may drop its dialog or only hide it, so either outcome
        // passes.
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }

    @Test
    public void itsTimeoutTellsTheStyleScreenItWasCancelled() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CloudEditingDialog dialog = new CloudEditingDialog();
        boolean[] cancelled = {false};
        dialog.setListener(new CloudEditingDialog.Listener() {
            @Override public void onFinished() { }
            @Override public void onCancelled() { cancelled[0] = true; }
        });
        dialog.showDialog(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        // The loop sleeps 100 ms of real time and idles the looper on each pass, for up to 30
        // seconds, until the dialog's view is gone. A timeout still leads to the assertion, which
        // fails.
        long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
        while (dialog.getView() != null && System.nanoTime() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cancelled[0]);
    }
}
