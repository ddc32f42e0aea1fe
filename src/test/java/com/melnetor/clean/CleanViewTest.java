/*
 * Checks that a CleanView placed in an activity loads the Lottie composition of its animation
 * view.
 */
package com.melnetor.clean;

import static com.minovik.sdk.MinovikSdkTest.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.airbnb.lottie.LottieAnimationView;
import com.melnetor.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CleanViewTest {

    @Test
    public void loadsItsCleaningAnimation() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CleanView view = new CleanView(activity);
        activity.setContentView(view);
        LottieAnimationView animation = view.findViewById(R.id.animation_view);
        // The composition loads asynchronously, so the test polls until it is set before reading
        // it. The width of 200 is the expected composition's width.
        await(() -> animation.getComposition() != null);
        assertEquals(200, animation.getComposition().getBounds().width());
    }
}
