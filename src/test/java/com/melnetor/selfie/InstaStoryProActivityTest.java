/*
 * Checks InstaStoryProActivity: the download button opens a store page with ACTION_VIEW whose id
 * query parameter names the promoted app, and the close icon finishes the screen.
 */
package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstaStoryProActivityTest {

    @Test
    public void downloadOpensTheAppsStorePageAndCloseCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstaStoryProActivity.class).putExtra("from", 0);
        InstaStoryProActivity activity = Robolectric.buildActivity(InstaStoryProActivity.class, intent).setup().get();
        activity.findViewById(R.id.tv_download).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the id query parameter is compared, not the rest of the Uri.
        assertEquals("instagramstory.maker.unfold", store.getData().getQueryParameter("id"));
        activity.findViewById(R.id.iv_story_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
