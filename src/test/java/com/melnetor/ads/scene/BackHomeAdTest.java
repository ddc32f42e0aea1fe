/*
 * Checks that the back-home ad never holds up leaving a screen. With no interstitial loaded, the
 * callback reports a skip at once. Once slot "2" is ready, a second call shows the ad and reports
 * completion only after the full-screen ad is closed. The SDK starts fresh from a mock server,
 * which the rule closes after the test.
 */
package com.melnetor.ads.scene;

import static com.minovik.sdk.MinovikSdkTest.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.minovik.sdk.MinovikSdkTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class BackHomeAdTest {
    private final MockWebServer server = new MockWebServer();

    @Rule
    public final TestRule closesTheServer = MinovikSdkTest.closes(server);

    @Test
    public void leavingForHomeSkipsWithoutAdAndWaitsForAReadyOneToClose() throws Exception {
        Activity activity = MinovikSdkTest.freshSdk();
        MinovikSdkTest.startFromServer(activity, server, "rewarded-1");
        List<String> events = new ArrayList<>();
        BackHomeAd.BackHomeCallback callback = new BackHomeAd.BackHomeCallback() {
            @Override
            public void onAdSkipped() {
                events.add("skipped");
            }

            @Override
            public void onAdCompleted() {
                events.add("completed");
            }
        };
        // nothing loaded yet: the screen goes on, and an ad is asked for
        BackHomeAd.getInstance().showBackHomeAd(activity, "shop", true, callback);
        assertEquals("[skipped]", events.toString());
        // Waits for interstitial slot "2" to become ready. The second call below depends on that
        // load, which the first call requested.
        await(() -> InterstitialAds.getInstance().isAdReady("2"));

        BackHomeAd.getInstance().showBackHomeAd(activity, "shop", true, callback);
        // The list still holds one entry: a shown ad reports nothing while it is open, so
        // "skipped" is not sent a second time.
        assertEquals("[skipped]", events.toString());
        MinovikSdkTest.closeFullScreenAd();
        // Completion may arrive after the close call returns, so the test polls for a second event
        // before comparing the list.
        await(() -> events.size() == 2);
        assertEquals("[skipped, completed]", events.toString());
    }
}
