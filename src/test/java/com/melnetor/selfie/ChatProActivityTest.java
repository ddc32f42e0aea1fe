/*
 * Checks ChatProActivity's two controls: the jump button opens the url extra with ACTION_VIEW, and
 * the close label finishes the screen.
 */
package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatProActivityTest {

    @Test
    public void opensTheAppsStorePageAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatProActivity.class)
                .putExtra("url", "market://details?id=chat.example").putExtra("from", "homepage");
        ChatProActivity activity = Robolectric.buildActivity(ChatProActivity.class, intent).setup().get();
        activity.findViewById(R.id.bt_chat_jump_gp).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The started intent's data is the url extra, parsed without change.
        assertEquals(Uri.parse("market://details?id=chat.example"), store.getData());
        activity.findViewById(R.id.tv_chat_close).performClick();
        // isFinishing is true once finish has been called.
        assertTrue(activity.isFinishing());
    }
}
