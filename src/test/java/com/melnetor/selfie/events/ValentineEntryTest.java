/*
 * Tests ValentineEntry's two ways into the event web page. On a first entry it shows an invitation
 * dialog whose join button opens the signed-out index page. Posting a UserInfo on the default
 * EventBus while it waits opens that user's own page. Both pages are read back from the activity's
 * started intents.
 */
package com.melnetor.selfie.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.cydelor.login.UserInfo;
import com.melnetor.selfie.R;

import org.greenrobot.eventbus.EventBus;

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
        // The argument 1 marks a first entry here, which is the case that shows the invitation.
        activity.showEntry(activity, 1);

        // The first entry shows the invitation; nothing is opened yet.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing may be started until the user joins.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Joining opens the event's index page: sign-in refuses, so no user id goes with it.
        dialog.findViewById(R.id.valentine_join).performClick();
        assertFalse(dialog.isShowing());
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The expected language is the JVM's default locale, so it follows whatever locale the
        // test runs under.
        assertEquals("https://promo.example/index.html?lan=" + Locale.getDefault().getLanguage()
                + "&isApp=true#/index", page.getDataString());
    }

    @Test
    public void signingInWhileWaitingOpensTheUsersPageOverHttps() {
        ValentineEntry activity = Robolectric.buildActivity(ValentineEntry.class).setup().get();
        activity.showEntry(activity, 1);
        // Either outcome of the first entry is accepted. If nothing was started, the invitation is
        // joined and the signed-out page it opens is drained, so the next started intent is the
        // one caused by the sign-in.
        if (shadowOf(activity).getNextStartedActivity() == null) {
            // the invitation of a first entry
            ShadowDialog.getLatestDialog().findViewById(R.id.valentine_join).performClick();
            shadowOf(activity).getNextStartedActivity();
        }

        UserInfo user = new UserInfo();
        user.uid = "u42";
        user.token = "t0ken";
        // Posting the user on the default bus stands in for a finished sign-in; the activity
        // reacts by starting the user's page.
        EventBus.getDefault().post(user);
        String page = shadowOf(activity).getNextStartedActivity().getDataString();
        // The timestamp changes on every run, so only the prefix and the fragment naming the uid
        // are checked.
        assertTrue(page, page.startsWith("https://promo.example/index.html?uid=u42&timestamp="));
        assertTrue(page, page.endsWith("#/my/u42"));
    }
}
