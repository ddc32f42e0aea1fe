/*
 * Checks GiftView's scene: the money image is hidden until showGift, then the money and the first
 * puff show at once. The second puff's scale starts changing only after the main looper's clock is
 * advanced, and the scene is stopped at the end.
 */
package com.melnetor.selfie.giftbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.melnetor.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GiftViewTest {

    @Test
    public void showsTheGiftSceneRunningUntilStopped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GiftView view = new GiftView(activity);
        activity.setContentView(view);
        View money = view.findViewById(R.id.iv_money);
        // Before showGift, the money is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, money.getVisibility());

        view.showGift(activity);
        assertEquals(View.VISIBLE, money.getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.gas_first_iv).getVisibility());
        // the second puff starts a second after the first
        View secondGas = view.findViewById(R.id.gas_second_iv);
        float before = secondGas.getScaleX();
        // Advancing the clock 1.5 s passes the one-second delay, so the second puff's animation
        // has begun.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // A delta of 0 makes any change in scale count as movement.
        assertNotEquals(before, secondGas.getScaleX(), 0f);

        // Stopping at the end leaves no animation running once the test is over.
        view.stopScrolling();
    }
}
