/*
 * Builds a WatermarkListView inside an activity and checks its list. The list has one cell per
 * entry of WatermarkConfig.getWatermarks(). A click on a free cell passes that cell's position to
 * the selection listener. A click on the first cell starts the subscription activity instead and
 * does not call the listener.
 */
package com.cydelor.watermark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.selfie.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class WatermarkListViewTest {

    @Test
    public void aFreeWatermarkIsPickedAndTheVipOneOpensTheSubscription() {
        // The list sizes its cells from the screen width the gallery screens store.
        AppConfig.getInstance().displayWidth = 1080;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WatermarkListView list = new WatermarkListView(activity);
        activity.setContentView(list, new ViewGroup.LayoutParams(1080, 400));
        AtomicInteger picked = new AtomicInteger(-1);
        list.setOnWaterSelectedListener((watermark, position) -> picked.set(position));
        // Idling the main looper lets posted adapter work finish before the item count is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        RecyclerView recycler = list.findViewById(R.id.rv_watermark);
        assertEquals(WatermarkConfig.getWatermarks().size(), recycler.getAdapter().getItemCount());
        // An explicit measure and layout at 1080 x 400 make the RecyclerView create its child
        // views, so getChildAt returns real cells.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Child 1 is the second cell, and the listener receives its position, 1.
        recycler.getChildAt(1).findViewById(R.id.item_watermark_layout).performClick();
        assertEquals(1, picked.get());

        // The first watermark is for VIP users only: the others go to the subscription page.
        picked.set(-1);
        recycler.getChildAt(0).findViewById(R.id.item_watermark_layout).performClick();
        // picked stays -1 because the listener is not called for cell 0; the started activity is
        // checked instead.
        assertEquals(-1, picked.get());
        assertEquals("com.melnetor.selfie.subscribe.SubscribeActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
