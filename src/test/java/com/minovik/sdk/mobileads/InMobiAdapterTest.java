/*
 * Checks that the ad SDK hands a placement to the InMobi adapter when the served config names an
 * InMobi bidding unit. Each test starts a fresh SDK and serves the bundled configs with one
 * placement's "max" entry replaced by an "inmobiBidding" entry, then initializes. The closes rule
 * shuts the server down after each test. One test shows the scene 30 banner; the other preloads
 * the interstitial after the launcher has finished and triggers it from the album's back press.
 */
package com.minovik.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.PlaceholderInMobi;
import com.melnetor.ads.scene.AdFacade;
import com.melnetor.ads.scene.AdFacadeTest;
import com.melnetor.ads.scene.InterstitialAds;
import com.melnetor.gallery.GalleryMultiActivityExtend;
import com.minovik.sdk.MinovikSdkTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class InMobiAdapterTest {
    private final MockWebServer server = new MockWebServer();

    @Rule
    public final TestRule closesTheServer = MinovikSdkTest.closes(server);

    /** The ad server's MREC placement bids on an InMobi unit: its banner is loaded, handed out and shown for scene 30. */
    @Test
    public void anInMobiUnitOfTheConfigLoadsAndShows() throws Exception {
        Activity activity = MinovikSdkTest.freshSdk();
        // The piece must match AdConfig.json character for character. If it does not, replace
        // changes nothing and the bundled unit is loaded instead of the InMobi one.
        MinovikSdkTest.startServer(server, "\"max\":{\"platformAppId\":\"app-key\",\"ecpmInfoList\":[{\"adUnitId\":\"mrec-1\","
                + "\"ecpm\":2.0,\"ifConcurrency\":1,\"extra\":{\"type\":\"banner\"}}]}",
                "\"inmobiBidding\":{\"adAppId\":\"inmobi-account\",\"adUnitId\":\"1000001\",\"ecpm\":0}");
        assertNull(MinovikSdkTest.init(activity));

        assertTrue(AdFacadeTest.showBanner30(activity) instanceof InMobiBanner);
        // Releases scene 30's banner once the check has passed.
        AdFacade.INSTANCE.releaseBanner("30");
    }

    /**
     * The interstitial placement bids on an InMobi unit, loaded after the launcher that started the
     * SDK has gone: the collage album's back-home interstitial (scene 2) shows on the ad's own screen.
     */
    @Test
    public void theCollageAlbumsBackHomeInterstitialShowsWithTheLauncherGone() throws Exception {
        Activity launcher = MinovikSdkTest.freshSdk();
        MinovikSdkTest.startServer(server, "\"max\":{\"platformAppId\":\"app-key\",\"ecpmInfoList\":[{\"adUnitId\":\"interstitial-1\","
                + "\"ecpm\":4.0,\"ifConcurrency\":1}]}",
                "\"inmobiBidding\":{\"adAppId\":\"inmobi-account\",\"adUnitId\":\"1000002\",\"ecpm\":0}");
        assertNull(MinovikSdkTest.init(launcher));
        // Finishing the launcher before the preload shows the interstitial loads without the
        // activity that initialized the SDK.
        launcher.finish();
        AdFacade.INSTANCE.preloadInterstitial();
        // Scene 2 must be ready before the album opens, so its back press finds an ad to show.
        MinovikSdkTest.await(() -> InterstitialAds.getInstance().isAdReady("2"));

        GalleryMultiActivityExtend album = Robolectric.buildActivity(GalleryMultiActivityExtend.class).setup().get();
        album.onBackPressed();
        // The ad screen that opened has to be the InMobi placeholder's AdActivity.
        assertEquals(PlaceholderInMobi.AdActivity.class.getName(), MinovikSdkTest.closeFullScreenAd().getComponent().getClassName());
    }
}
