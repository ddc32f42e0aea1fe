package com.melnetor.selfie.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.melnetor.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ValentineEntryTest {

    @Test
    public void invitesOnceThenOpensTheEventPageSignedOut() {
        ValentineEntry activity = Robolectric.buildActivity(ValentineEntry.class).setup().get();
        activity.showEntry(activity, 1);

        // The first entry shows the invitation; nothing is opened yet.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Joining opens the event's index page: sign-in refuses, so no user id goes with it.
        dialog.findViewById(R.id.valentine_join).performClick();
        assertFalse(dialog.isShowing());
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://promo.example/index.html?lan=" + Locale.getDefault().getLanguage()
                + "&isApp=true#/index", page.getDataString());
    }
}
