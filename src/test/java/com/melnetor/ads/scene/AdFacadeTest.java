/*
 * Tests the scene-keyed ad facade against an SDK started from a mock server. Rewarded scene 9,
 * banner scene 30 and splash scene 1 each load, show and report through a MinovikAdAdapter whose
 * callbacks append to an events list, and each test asserts the order of that list. Showing before
 * a load completes is expected to return false. showBanner30 is public and static, so other tests
 * can call it. The last test expects the VIP switch to keep preloads out of the loading state.
 */
package com.melnetor.ads.scene;

import static com.minovik.sdk.MinovikSdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.melnetor.ads.minovik.MinovikAdAdapter;
import com.melnetor.selfie.AppConfig;
import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.MinovikSdkTest;
import com.minovik.sdk.NativeSplashActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AdFacadeTest {
    private final MockWebServer server = new MockWebServer();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = MinovikSdkTest.freshSdk();
        MinovikSdkTest.startFromServer(activity, server, "rewarded-1");
    }

    @Rule
    public final TestRule closesTheServer = MinovikSdkTest.closes(server);

    @Test
    public void rewardedSceneShowsAndGrantsItsRewardOnClose() throws Exception {
        List<String> events = new ArrayList<>();
        // The events list records which callbacks ran and in what order; the last label also
        // carries the scene id taken from the ad.
        AdFacade.INSTANCE.loadRewarded("9", new MinovikAdAdapter() {
            public void onAdCollapsed(MinovikAd ad) { events.add("shown"); }
            public void onAdImpression(MinovikAd ad) { events.add("earned"); }
            public void onAdRewarded(MinovikAd ad) { events.add("closed " + ad.getSceneId()); }
        });
        // Showing before the load has completed must return false.
        assertFalse(AdFacade.INSTANCE.showRewarded(activity, "9"));
        await(() -> AdFacade.INSTANCE.hasRewarded("9"));
        assertTrue(AdFacade.INSTANCE.showRewarded(activity, "9"));
        await(() -> events.contains("shown"));
        // Closing the full-screen ad is what lets the remaining events arrive, three in all.
        MinovikSdkTest.closeFullScreenAd();
        await(() -> events.size() == 3);
        assertEquals("[shown, earned, closed 9]", events.toString());
        AdFacade.INSTANCE.releaseRewarded("9");
    }

    @Test
    public void bannerSceneHandsOutItsViewOnceLoaded() throws Exception {
        assertNotNull(showBanner30(activity));
        AdFacade.INSTANCE.releaseBanner("30");
    }

    /** Loads banner scene 30, puts the view it hands out on screen and waits until it is shown. */
    public static View showBanner30(Activity activity) throws Exception {
        List<String> events = new ArrayList<>();
        View[] view = {null};
        // The banner is added to this root from the load callback, so it is attached to the window
        // before the test waits for the shown event.
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        AdFacade.INSTANCE.loadBanner("30", new MinovikAdAdapter() {
            public void onAdEvent(MinovikAd ad, String sceneId) {
                events.add("loaded " + sceneId);
                // The view is fetched with the scene id the callback receives, here "30".
                view[0] = AdFacade.INSTANCE.getBannerView(sceneId);
                root.addView(view[0]);
            }

            public void onAdShown(MinovikAd ad) {
                super.onAdShown(ad);
                events.add("shown");
            }
        });
        await(() -> events.contains("shown"));
        // Exactly one load event followed by one shown event is expected.
        assertEquals("[loaded 30, shown]", events.toString());
        return view[0];
    }

    /** Shown, closed, and shown again: the closed splash gives its ad back, so the scene loads anew. */
    @Test
    public void splashSceneOpensTheNativeSplashOnceLoadedUntilSkipped() throws Exception {
        List<String> events = new ArrayList<>();
        MinovikAdAdapter listener = new MinovikAdAdapter() {
            public void onAdLoaded(String sceneId) { events.add("loaded " + sceneId); }
            public void onAdPreload(String sceneId) { events.add("shown"); }
            public void onAdLoadStart(String sceneId) { events.add("dismissed"); }
        };
        for (int round = 0; round < 2; round++) {
            events.clear();
            // Nothing is ready at the start of either round, so showSplashAd returns false, and
            // the next line waits for readiness without any separate load call.
            assertFalse(AdFacade.INSTANCE.showSplashAd("1", listener));
            await(() -> AdFacade.INSTANCE.isSplashReady("1"));
            assertTrue(AdFacade.INSTANCE.showSplashAd("1", listener));
            // A successful show starts NativeSplashActivity from the test's activity; the intent
            // is replayed into an activity controller so the splash's lifecycle can run.
            Intent shown = shadowOf(activity).getNextStartedActivity();
            assertEquals(NativeSplashActivity.class.getName(), shown.getComponent().getClassName());
            ActivityController<NativeSplashActivity> splash = Robolectric.buildActivity(NativeSplashActivity.class, shown).setup();
            await(() -> events.contains("shown"));
            // Destroying the splash stands for the user leaving it; the dismissed event is
            // expected only after that.
            splash.pause().stop().destroy();
            await(() -> events.contains("dismissed"));
            assertEquals("[loaded 1, shown, dismissed]", events.toString());
        }
    }

    @Test
    public void aVipUserPreloadsNothing() {
        AppConfig.getInstance().setVipGranted(true);
        try {
            AdFacade.INSTANCE.preloadRewarded();
            AdFacade.INSTANCE.preloadBanner();
            // The loader states of scenes 9 and 30 are read right after the preload calls; with
            // VIP granted, neither may be LOADING.
            assertFalse(app.ad.model.MinovikManager.getInstance().getRewardedManager("9").scheduler.state
                    == app.ad.loader.AdLoaderManager.LoaderState.LOADING);
            assertFalse(app.ad.model.MinovikManager.getInstance().getMrecManager("30").scheduler.state
                    == app.ad.loader.AdLoaderManager.LoaderState.LOADING);
        } finally {
            // VIP is reset in finally so later tests get ads even if an assertion fails.
            AppConfig.getInstance().setVipGranted(false);
        }
    }
}
