/*
 * Checks that SpGalleryGuidePopupWindow, shown over a bare activity's decor view, stays up after
 * its animation and is dismissed when the ll_got button in its content is clicked.
 */
package com.melnetor.gallery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SpGalleryGuidePopupWindowTest {

    @Test
    public void theGuideGoesAwayWhenItsButtonIsTapped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpGalleryGuidePopupWindow guide = new SpGalleryGuidePopupWindow(activity);
        guide.showAtLocation(activity.getWindow().getDecorView(), 0, 0, 0);
        guide.doAnimation(true, false);
        // Advances the main looper's clock by one second so the work started by doAnimation runs
        // out before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(guide.isShowing());

        guide.getContentView().findViewById(com.melnetor.selfie.R.id.ll_got).performClick();
        // Dismissal may be posted or animated, so the clock is run on again before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(guide.isShowing());
    }
}
