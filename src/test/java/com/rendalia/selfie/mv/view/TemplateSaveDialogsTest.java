/*
 * Exercises two save-time dialogs inside a Robolectric FragmentActivity. The confirm dialog's
 * listener appends each callback name to one list, so a single string comparison checks both which
 * callbacks fired and their order. The saving dialog is checked to survive a back press and to
 * close only when code dismisses it. The tap throttle's static state is shared by every test in
 * the process, which is why it is reset after each one.
 */
package com.rendalia.selfie.mv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.melnetor.util.ClickThrottle;
import com.rendalia.selfie.mv.R;

import org.junit.After;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateSaveDialogsTest {

    /** The tap throttle keeps this test's clock, which the next test's clock starts behind. */
    @After
    public void tearDown() throws Exception {
        // Reflection reaches the throttle's private static field, and setLong with a null target
        // is how a static field is written.
        Field last = ClickThrottle.class.getDeclaredField("sLastPass");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    @Test
    public void theConfirmDialogReportsTheChoiceAndItsClosing() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> heard = new ArrayList<>();
        // Kotlin companion members are reached from Java through the Companion object.
        TemplateSaveConfirmDialog dialog = TemplateSaveConfirmDialog.Companion.newInstance();
        dialog.setListener(new TemplateSaveConfirmDialog.Companion.TemplateSaveListener() {
            @Override public void onConfirm() { heard.add("confirm"); }
            @Override public void onCancel() { heard.add("cancel"); }
            @Override public void onDismissed() { heard.add("dismissed"); }
        });
        dialog.show(activity.getSupportFragmentManager());
        // Running the main looper commits the show transaction, so requireView has a view to
        // return.
        shadowOf(Looper.getMainLooper()).idle();

        dialog.requireView().findViewById(R.id.tv_positive).performClick();
        // Confirm reports its choice without closing the dialog, so only one entry is recorded and
        // the dialog is still showing.
        assertEquals("[confirm]", heard.toString());
        assertTrue(dialog.getDialog().isShowing());

        // a second tap within half a second is taken as the same tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second of looper time has passed, so this second tap is outside the half-second
        // window and counts; cancel is reported at once, and dismissed follows after the looper
        // runs the close.
        dialog.requireView().findViewById(R.id.tv_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[confirm, cancel, dismissed]", heard.toString());
        // isAdded turning false shows the fragment was removed from the manager, not merely
        // hidden.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void theSavingDialogStaysUntilTheCallerClosesIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TemplateSavingDialog dialog = TemplateSavingDialog.Companion.newInstance();
        dialog.show(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        // Calling onBackPressed on the Dialog itself acts like the back key, so the dialog still
        // showing means back does not close it.
        dialog.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog().isShowing());

        // The caller's close path; the state-loss variant does not throw if the activity state was
        // already saved.
        dialog.dismissAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }
}
