/*
 * Drives three photo editor dialogs on bare Robolectric activities: the font text dialog, the
 * eraser course and the no-face notice. The text dialog tests capture the confirmed text through
 * an AtomicReference listener, after a button click or a keyboard done action. The eraser course
 * tests advance the main looper, once in virtual time and once against the course's own frame
 * thread. They check that the dialog stays open while playing and closes on back or dismiss.
 */
package com.cydelor.advanceditor.photoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.cydelor.advanceditor.editbase.b.BeautyMuNoDetectDialog;
import com.cydelor.advanceditor.photoedit.font.FontEditDialog;
import com.cydelor.advanceditor.photoedit.stamp.eraser.EraserCourseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class EditorDialogsTest {

    @Test
    public void theTextDialogHandsBackTheTypedText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Hello is the initial text and is expected to appear in the input.
        FontEditDialog dialog = new FontEditDialog(activity, "Hello");
        AtomicReference<String> confirmed = new AtomicReference<>();
        // The listener stores whatever text the dialog confirms.
        dialog.setListener(confirmed::set);
        dialog.show();
        EditText input = dialog.findViewById(R.id.edt_font_edit_input);
        assertEquals("Hello", input.getText().toString());
        input.setText("Hello there");
        // Clicking submit must deliver the edited text and close the dialog.
        dialog.findViewById(R.id.iv_font_edit_submit).performClick();
        assertEquals("Hello there", confirmed.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theKeyboardsDoneHandsBackTheText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FontEditDialog dialog = new FontEditDialog(activity, "Hello");
        AtomicReference<String> confirmed = new AtomicReference<>();
        dialog.setListener(confirmed::set);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.edt_font_edit_input)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The done action confirms the unchanged initial text.
        assertEquals("Hello", confirmed.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theEraserCoursePlaysUntilClosed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EraserCourseDialog dialog = new EraserCourseDialog(activity);
        dialog.show();
        // Three seconds of looper time pass with no close, and the dialog is still showing
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theEraserCourseClosedWhileErasingSkipsItsQueuedFrames() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EraserCourseDialog dialog = new EraserCourseDialog(activity);
        dialog.show();
        // Frames come every 20 ms from the course's own thread. The red border shows when the
        // erasing starts, and the sticker picture changes on each erase move after that.
        ImageView sticker = dialog.findViewById(R.id.iv_sticker);
        Drawable down = null;
        // Up to 1500 rounds of sleeping, about 30 s in all. The loop waits first for the red
        // border and then for the sticker drawable to differ from the one seen when the border
        // appeared.
        for (int i = 0; i < 1500 && (down == null || sticker.getDrawable() == down); i++) {
            Thread.sleep(20);
            // Frames posted by the course's thread run only when the main looper is idled, so each
            // round sleeps in real time and then idles.
            shadowOf(Looper.getMainLooper()).idle();
            if (down == null && dialog.findViewById(R.id.iv_border_red).getVisibility() == View.VISIBLE) {
                // Records the drawable shown when erasing begins, so a later change can be
                // detected.
                down = sticker.getDrawable();
            }
        }
        assertTrue(down != null && sticker.getDrawable() != down);
        // The next erase frame is queued when the course is closed.
        for (int i = 0; i < 1500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            // Each 5 ms sleep gives the course's thread time to post. The loop ends once the main
            // looper is no longer idle, after at most 1500 rounds (about 7.5 s).
            Thread.sleep(5);
        }
        // Dismissing before idling leaves the queued frame to run after the close.
        dialog.dismiss();
        // The queued frame now runs against a closed dialog, and the dialog must still report it
        // is not showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theNoFaceNoticeClosesOnItsButton() {
        // A FragmentActivity supplies the support fragment manager this notice is shown through.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BeautyMuNoDetectDialog dialog = new BeautyMuNoDetectDialog();
        dialog.show(activity.getSupportFragmentManager(), "nodetect");
        // Fragment transactions commit on the main looper, so idle before reading the notice's
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.tv_dismiss).performClick();
        // Idle again so the removal triggered by the click is applied before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }
}
