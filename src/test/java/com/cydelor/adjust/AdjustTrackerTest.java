/*
 * Checks that showing a ready interstitial records a fixed sequence of tracker events. A fresh SDK
 * is started from a mock server. The first show call returns false while no ad is ready, and the
 * test then waits for readiness. It notes how many events were tracked, shows the ad, and reads by
 * reflection the tokens of the events recorded after that mark.
 */
package com.cydelor.adjust;

import static com.minovik.sdk.MinovikSdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.melnetor.ads.scene.AdFacade;
import com.melnetor.ads.scene.InterstitialAds;
import com.minovik.sdk.MinovikSdkTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AdjustTrackerTest {
    private final MockWebServer server = new MockWebServer();

    /**
     * The rule shuts the mock server down after each test.
     */
    @Rule
    public final TestRule closesTheServer = MinovikSdkTest.closes(server);

    @Test
    public void aShownInterstitialIsTrackedAsAdjustEvents() throws Exception {
        Activity activity = MinovikSdkTest.freshSdk();
        MinovikSdkTest.startFromServer(activity, server, "rewarded-1");
        // No ad is ready yet for slot 2, so showing returns false.
        assertFalse(AdFacade.INSTANCE.showInterstitial("2"));
        await(() -> InterstitialAds.getInstance().isAdReady("2"));
        // Slicing from this index leaves out events recorded before the successful show.
        int before = tracked().size();

        assertTrue(AdFacade.INSTANCE.showInterstitial("2"));
        List<String> tokens = new ArrayList<>();
        // eventToken is private in AdjustEvent, so it is read reflectively.
        Field token = AdjustEvent.class.getDeclaredField("eventToken");
        token.setAccessible(true);
        for (Object event : tracked().subList(before, tracked().size())) {
            tokens.add((String) token.get(event));
        }
        // Exactly these three tokens, in this order, must follow the mark.
        assertEquals("[n5lzl2, oy9bbm, tgi1vt]", tokens.toString());
    }

    /**
     * Reads the static list named tracked on the Adjust class. field.get(null) works only because
     * the field is static.
     */
    private static List<?> tracked() throws Exception {
        Field field = Adjust.class.getDeclaredField("tracked");
        field.setAccessible(true);
        return (List<?>) field.get(null);
    }
}
