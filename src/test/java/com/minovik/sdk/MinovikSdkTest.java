/*
 * Holds the helpers shared by the ad SDK tests, along with tests of its own. freshSdk resets the
 * engine's static state. startServer has a MockWebServer serve the bundled SceneConfig.json and
 * AdConfig.json, optionally with a piece of the placements replaced, and points "minovik.server"
 * at it. init calls MinovikSdk.initializeSdk and waits for its callback, so tests call freshSdk,
 * then startServer, then init. await polls a condition while idling the main looper, and
 * closeFullScreenAd closes the ad screen a network started. tearDown, or the closes rule in other
 * classes, points the setting at localhost port 9 and shuts the server down.
 */
package com.minovik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.ad.model.ActivityTracker;
import app.ad.model.AdInitializer;
import app.ad.model.MinovikManager;

import com.minovik.sdk.ad.reward.RewardAd;
import com.minovik.sdk.ad.reward.RewardAdListener;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.utils.MinovikError;
import com.minovik.sdk.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MinovikSdkTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server.
     */
    private final MockWebServer server = new MockWebServer();
    private Activity activity;

    /**
     * Polls up to 2000 times with a 10 ms sleep, about 20 seconds, running pending main-thread
     * work before each check. The final call is asserted, so a timeout fails the test instead of
     * returning quietly.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 2000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /**
     * Closes a full-screen ad that a network started on its own screen; gives the screen's intent,
     * null when none was started.
     */
    @SuppressWarnings("unchecked")
    public static Intent closeShownFullScreenAd() throws Exception {
        // Takes started intents off the application's queue one by one. Intents for screens other
        // than an AdActivity are consumed and dropped on the way.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().endsWith("AdActivity")) {
                // The ad screen is built from the recorded intent and run all the way to destroy,
                // so it is shown and closed within this one call.
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i)
                        .setup().pause().stop().destroy();
                return i;
            }
        }
        return null;
    }

    /**
     * Closes the full-screen ad once a network has started it on its own screen; gives its intent.
     */
    public static Intent closeFullScreenAd() throws Exception {
        Intent[] shown = {null};
        // shown[0] keeps the first intent found, so later polls do not drain the queue again.
        await(() -> shown[0] != null || (shown[0] = closeShownFullScreenAd()) != null);
        return shown[0];
    }

    /**
     * A fresh SDK in this test's application (the engine keeps its state in statics).
     */
    public static Activity freshSdk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the manager instance and both initializer flags lets initializeSdk go through
        // its full startup again in this test.
        MinovikManager.instance = null;
        AdInitializer.initialized.set(false);
        AdInitializer.initializing.set(false);
        MediationUtil.setApplication(activity.getApplication());
        // the activity tracker, a static, still holds earlier tests' activities
        ActivityTracker.getInstance().activities.clear();
        // Overwrites the ad config and scene stored by earlier tests.
        SpUtils.putAdConfig("");
        SpUtils.putAdScene("");
        return activity;
    }

    /**
     * Returns null on success or the error handed to onError. The one-element arrays let the
     * anonymous callback write results, and await blocks until either callback has run.
     */
    public static com.minovik.sdk.utils.Error init(Activity activity) throws Exception {
        com.minovik.sdk.utils.Error[] result = {null};
        boolean[] done = {false};
        MinovikSdk.setHost("https://adslot.adserver.example");
        MinovikSdk.initializeSdk(activity, new InitCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(com.minovik.sdk.utils.Error error) {
                result[0] = error;
                done[0] = true;
            }
        }, null);
        await(() -> done[0]);
        return result[0];
    }

    private static String asset(String name) throws IOException {
        try (InputStream in = MediationUtil.getContext().getAssets().open(name)) {
            // Reads the whole asset and decodes it as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Before
    public void setUp() {
        activity = freshSdk();
    }

    /** After each test of an ad test class: the SDK's setting back to no server, its ad server shut down. */
    public static TestRule closes(MockWebServer server) {
        // For ad test classes that do not inherit this class's tearDown. Used as a @Rule, it
        // performs the same server reset and shutdown, without the RxJava reset.
        return new ExternalResource() {
            @Override
            protected void after() {
                System.setProperty("minovik.server", "http://localhost:9/");
                try {
                    server.shutdown();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        };
    }

    @After
    public void tearDown() throws IOException {
        System.setProperty("minovik.server", "http://localhost:9/");
        // Undoes scheduler overrides such as the TestScheduler the retry test installs.
        RxJavaPlugins.reset();
        server.shutdown();
    }

    /**
     * Starts the SDK on the bundled configs served by the given server, with the rewarded unit
     * renamed.
     */
    public static void startFromServer(Activity activity, MockWebServer server, String rewardedUnit) throws Exception {
        startServer(server, rewardedUnit);
        assertNull(init(activity));
    }

    public static void startServer(MockWebServer server) throws Exception {
        startServer(server, "rewarded-1");
    }

    private static void startServer(MockWebServer server, String rewardedUnit) throws Exception {
        // The two-argument form always replaces "rewarded-1" in the bundled placements with the
        // given unit name.
        startServer(server, "rewarded-1", rewardedUnit);
    }

    /**
     * Serves the bundled configs with a piece of the placements replaced.
     */
    public static void startServer(MockWebServer server, String placementsPiece, String replacement) throws Exception {
        String scenes = asset("SceneConfig.json");
        // String.replace changes every occurrence and does nothing if the piece is absent, in
        // which case the bundled placements are served unchanged.
        String placements = asset("AdConfig.json").replace(placementsPiece, replacement);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // startsWith lets a query string on the path still match; any other path gets a
                // 404.
                if (path.startsWith("/v2/adScene/list")) return new MockResponse().setBody(scenes);
                if (path.startsWith("/v2/adModel/list")) return new MockResponse().setBody(placements);
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Set only after start, because url() needs the bound port.
        System.setProperty("minovik.server", server.url("/").toString());
    }

    @Test
    public void rewardedAdOfTheServersConfigLoadsShowsAndRewards() throws Exception {
        startFromServer(activity, server, "server-unit");
        assertTrue(MinovikSdk.isInit());
        // The first ad of scene 9's rewarded manager carries the renamed unit, which shows the
        // served config was used rather than the bundled one.
        assertEquals("server-unit", ((app.ad.model.MediationAd) MinovikManager.getInstance().getRewardedManager("9").allAds.get(0)).unitId);

        List<String> events = new ArrayList<>();
        RewardAd.setListener("9", new RewardAdListener() {
            public void onAdLoaded(MinovikAd ad) { events.add("loaded"); }
            public void onAdLoadFailed(String sceneId, MinovikError error) { events.add("failed " + error); }
            public void onAdDisplayed(MinovikAd ad) { events.add("displayed"); }
            public void onAdDisplayFailed(MinovikAd ad, MinovikError error) { events.add("display failed"); }
            public void onAdHidden(MinovikAd ad) { events.add("hidden"); }
            public void onUserRewarded(MinovikAd ad) { events.add("rewarded " + ad.getSceneId()); }
        });
        RewardAd.loadAd("9");
        await(() -> RewardAd.isReady("9"));
        // Loading must be the first event reported, before any display callbacks.
        assertEquals("loaded", events.get(0));
        assertTrue(RewardAd.canShow("9"));
        RewardAd.showAd("9");
        await(() -> events.contains("displayed"));
        closeFullScreenAd();
        await(() -> events.contains("hidden"));
        // The event list is the failure message, so a missing reward shows what did arrive
        // instead.
        assertTrue(events.toString(), events.contains("rewarded 9"));
    }

    @Test
    public void withoutServerTheBundledConfigStartsTheSdkAfterTheRetries() throws Exception {
        // The retries back off for a minute in all; their clock is moved on here.
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler request now gets the TestScheduler, so the retry delays pass
        // only when this clock is advanced.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        boolean[] done = {false};
        MinovikSdk.initializeSdk(activity, new InitCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(com.minovik.sdk.utils.Error error) {
            }
        }, null);
        await(() -> {
            // Each poll moves the clock ten seconds, so about six polls cover the whole backoff.
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            return done[0];
        });
        // The bundled config defines an MREC manager for scene 30 but none for scene 9.
        assertNotNull(MinovikManager.getInstance().getMrecManager("30"));
        assertNull(MinovikManager.getInstance().getMrecManager("9"));
    }

    /** A rotation is no trip to the background: only leaving and coming back after it are reported. */
    @Test
    public void aRotationReportsNeitherBackgroundNorForeground() throws Exception {
        ActivityTracker tracker = ActivityTracker.getInstance();
        // the tracker, a static, listens to the application of the test that made it
        activity.getApplication().unregisterActivityLifecycleCallbacks(tracker);
        activity.getApplication().registerActivityLifecycleCallbacks(tracker);
        // Resets the counters that earlier tests left in the static tracker.
        tracker.startedCount = 0;
        tracker.configChanging = false;
        List<String> events = new CopyOnWriteArrayList<>();
        ActivityTracker.ActivityListener listener = new ActivityTracker.ActivityListener() {
            public void onForeground() { events.add("foreground"); }
            public void onBackground() { events.add("background"); }
        };
        tracker.addListener(listener);
        try {
            ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
            // Building and resuming the screen gives the first foreground report.
            await(() -> events.size() == 1);
            // recreate is a configuration change and must report nothing; only the pause and stop
            // after it give the background report.
            screen.recreate().pause().stop();
            await(() -> events.size() >= 2);
            screen.start();
            // Starting the screen again is the return to the foreground.
            await(() -> events.size() >= 3);
            assertEquals("[foreground, background, foreground]", events.toString());
        } finally {
            // Removed in finally so the static tracker never calls this test's listener after the
            // test ends.
            tracker.listeners.remove(listener);
        }
    }
}
