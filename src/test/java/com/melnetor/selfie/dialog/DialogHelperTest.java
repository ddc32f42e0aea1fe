/*
 * Checks, under Robolectric on a bare Activity, that the dialog helper shows a two-button dialog
 * whose message and title land in their views and whose buttons each call their own listener. It
 * also checks that a one-button message dialog hides the cancel view and closes from its confirm
 * button.
 */
package com.melnetor.selfie.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.melnetor.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    @Test
    public void showsMessageDialogsWhoseButtonsAnswerTheCaller() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        Dialog dialog = DialogHelper.showDialogWithTitle(activity, 0, "Delete this photo?", "Keep", "Delete",
                "Delete", v -> heard.add("keep"), v -> heard.add("delete"));
        assertTrue(dialog.isShowing());
        assertEquals("Delete this photo?", ((TextView) dialog.findViewById(R.id.alter_dialog_main_text)).getText().toString());
        assertEquals("Delete", ((TextView) dialog.findViewById(R.id.alter_dialog_title)).getText().toString());
        dialog.findViewById(R.id.alter_dialog_confirm).performClick();
        dialog.findViewById(R.id.alter_dialog_cancel).performClick();
        // The list follows the click order: confirm ran the second listener first, then cancel ran
        // the first one, so it reads delete then keep.
        assertEquals("[delete, keep]", heard.toString());

        // a message with one button: the button closes it
        Dialog message = DialogHelper.showMessageDialog(activity, "Saved", "Got it");
        // Only one button label is passed, so the cancel view is hidden rather than shown empty.
        assertEquals(View.GONE, message.findViewById(R.id.alter_dialog_cancel).getVisibility());
        TextView button = message.findViewById(R.id.alter_dialog_confirm);
        assertEquals("Got it", button.getText().toString());
        button.performClick();
        assertFalse(message.isShowing());
    }
}
