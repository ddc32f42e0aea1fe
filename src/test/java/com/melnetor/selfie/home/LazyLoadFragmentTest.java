/*
 * Checks that LazyLoadFragment calls lazyLoad once for each view it creates. A pause and resume
 * does not reload, but detaching and reattaching, which destroys and rebuilds the view, loads
 * again. A subclass counts the calls.
 */
package com.melnetor.selfie.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LazyLoadFragmentTest {

    /**
     * Counts lazyLoad calls so each lifecycle step can be checked against an exact number.
     */
    public static class Page extends LazyLoadFragment {
        int loads;

        @Override
        public void lazyLoad() {
            loads++;
        }
    }

    @Test
    public void loadsOnceOnTheFirstResumeOfEachView() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        Page page = new Page();
        // commitNow runs synchronously, so the fragment has reached the already-resumed activity's
        // state before the count is read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertEquals(1, page.loads);

        // A resume with the same view must not trigger a second load.
        controller.pause().resume();
        assertEquals(1, page.loads);

        // the view is torn down and made again (detached and attached): the page loads once more
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        // Idling runs anything the reattach posted to the main looper before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, page.loads);
    }
}
