/*
 * Runs the launch ad screen against an SDK started from a mock server. One test opens the screen
 * three times, five simulated seconds apart, and expects each opening to show a native ad and to
 * finish with RESULT_OK on the return button. The other test runs offline and expects the
 * placeholder screen to finish after one second. Time moves only by hand: through an RxJava
 * TestScheduler for the SDK and through the main looper's clock for the screens.
 */
package com.melnetor.ads;

import static com.minovik.sdk.MinovikSdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.melnetor.common.R;
import com.minovik.sdk.MinovikSdkTest;
import com.minovik.sdk.ad.nativead.NativeAdView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.ad.model.MinovikManager;

import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchAdActivityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        Activity activity = MinovikSdkTest.freshSdk();
        MinovikSdkTest.startFromServer(activity, server, "rewarded-1");
    }

    @Rule
    public final TestRule closesTheServer = MinovikSdkTest.closes(server);

    /**
     * The "launch_type" extra picks the kind of opening; these tests use "backfront" and "launch".
     */
    private static Intent launch(String type) {
        return new Intent().putExtra("launch_type", type);
    }

    /** Time passes for the screens and for the SDK's load rounds alike. */
    private static void later(TestScheduler clock, long ms) {
        // advanceTimeBy runs the scheduler tasks that fall due, and idleFor runs main-looper
        // messages due within the same span, so both clocks stay level.
        clock.advanceTimeBy(ms, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void afterThePlaceholderEachOpeningFiveSecondsApartShowsAnAdUntilTheUserGoesBack() throws Exception {
        // The SDK's load rounds and waterfall timers run on a clock that moves with the screens'.
        TestScheduler clock = new TestScheduler();
        // The field is assigned directly, so the replacement must be in place before the first
        // opening asks for an ad.
        MinovikManager.getInstance().getNativeManager("launch").workerScheduler = clock;
        // Each poll first runs whatever is due on the test clock, so loads scheduled on it can
        // make progress while await waits.
        Callable<Boolean> adReady = () -> {
            clock.triggerActions();
            return AdManager.INSTANCE.isNativeAdReady();
        };
        for (int opening = 0; opening < 3; opening++) {
            // From the second opening on, the screen is built only once an ad is ready, so it
            // should show the ad without the placeholder.
            if (opening > 0) await(adReady);
            ActivityController<LaunchAdActivity> controller = Robolectric.buildActivity(LaunchAdActivity.class, launch("backfront")).setup();
            LaunchAdActivity screen = controller.get();
            if (opening == 0) {
                // No ad yet: the ad the placeholder loaded replaces it within the second.
                assertNotNull(screen.findViewById(R.id.launch_default));
                await(() -> {
                    clock.triggerActions();
                    return screen.findViewById(R.id.launch_default) == null;
                });
            }
            ViewGroup container = screen.findViewById(R.id.layout_ad_container);
            // The message carries the opening index, so a failure shows which round lost its ad.
            assertTrue("opening " + opening, container.getChildAt(0) instanceof NativeAdView);
            assertEquals("Ad", ((android.widget.TextView) container.findViewById(R.id.ad_title)).getText().toString());
            screen.findViewById(R.id.btn_return).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertTrue(screen.isFinishing());
            // The screen goes through pause, stop and destroy before time moves, so each round
            // starts after the previous screen is gone.
            controller.pause().stop().destroy();
            // Five simulated seconds pass between openings, the gap the test name says each new ad
            // needs.
            later(clock, 5000);
        }
    }

    @Test
    public void withoutAdThePlaceholderClosesAfterASecond() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so no ad can arrive and only the
        // placeholder's timeout remains.
        shadowOf(cm).setActiveNetworkInfo(null);
        LaunchAdActivity screen = Robolectric.buildActivity(LaunchAdActivity.class, launch("launch")).setup().get();
        assertNotNull(screen.findViewById(R.id.launch_default));
        assertFalse(screen.isFinishing());
        // Just before this the screen is not finishing, and exactly 1000 ms of looper time is
        // expected to finish it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(screen.isFinishing());
    }
}
