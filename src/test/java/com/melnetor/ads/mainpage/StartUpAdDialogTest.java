/*
 * Checks the start-up ad dialog for native slot 300. Once shown, the dialog loads and displays the
 * ad, ignores the back key and closes on the skip button. After closing, the slot is expected to
 * load again.
 */
package com.melnetor.ads.mainpage;

import static com.melnetor.ads.HomeAdsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnetor.ads.NativeAdManager;
import com.melnetor.selfie.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartUpAdDialogTest {

    @After
    public void tearDown() {
        NativeAdManager.destroyAll();
    }

    @Test
    public void startUpAdShowsPlacement300UntilSkipped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StartUpAdDialog dialog = new StartUpAdDialog(activity);
        dialog.show();
        // Waits for the load, then idles the looper for one more simulated second so work posted
        // with a delay can run before the views are checked.
        await(() -> NativeAdManager.isLoaded(300));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Ad", ((TextView) dialog.findViewById(R.id.tv_ad_title)).getText().toString());
        assertEquals(1, ((ViewGroup) dialog.findViewById(R.id.fl_native_img)).getChildCount());
        // The second icon is INVISIBLE rather than GONE, so it still keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.iv_ad_icon_2).getVisibility());

        // Back is ignored and the dialog stays up, so only the skip button closes it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.iv_ad_skip).performClick();
        assertFalse(dialog.isShowing());
        // Right after skip the slot is no longer loaded, and the following await expects a new
        // load of the same slot to complete.
        assertFalse(NativeAdManager.isLoaded(300));
        await(() -> NativeAdManager.isLoaded(300));
    }
}
