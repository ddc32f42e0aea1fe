package com.minovik.sdk.mobileads;

import static com.minovik.sdk.MinovikSdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.inmobi.ads.InMobiBanner;
import com.melnetor.ads.minovik.MinovikAdAdapter;
import com.melnetor.ads.scene.AdFacade;
import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.MinovikSdkTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class InMobiAdapterTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws IOException {
        System.setProperty("minovik.server", "http://localhost:9/");
        server.shutdown();
    }

    /** The ad server's MREC placement bids on an InMobi unit: its banner is loaded, handed out and shown for scene 30. */
    @Test
    public void anInMobiUnitOfTheConfigLoadsAndShows() throws Exception {
        Activity activity = MinovikSdkTest.freshSdk();
        MinovikSdkTest.startServer(server, "\"max\":{\"platformAppId\":\"app-key\",\"ecpmInfoList\":[{\"adUnitId\":\"mrec-1\","
                + "\"ecpm\":2.0,\"ifConcurrency\":1,\"extra\":{\"type\":\"banner\"}}]}",
                "\"inmobiBidding\":{\"adAppId\":\"inmobi-account\",\"adUnitId\":\"1000001\",\"ecpm\":0}");
        assertNull(MinovikSdkTest.init(activity));

        List<String> events = new ArrayList<>();
        View[] view = {null};
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        AdFacade.INSTANCE.loadBanner("30", new MinovikAdAdapter() {
            public void onAdEvent(MinovikAd ad, String sceneId) {
                events.add("loaded " + sceneId);
                view[0] = AdFacade.INSTANCE.getBannerView(sceneId);
                root.addView(view[0]);
            }

            public void onAdShown(MinovikAd ad) {
                super.onAdShown(ad);
                events.add("shown");
            }
        });
        await(() -> events.contains("shown"));
        assertEquals("[loaded 30, shown]", events.toString());
        assertTrue(view[0] instanceof InMobiBanner);
        AdFacade.INSTANCE.releaseBanner("30");
    }
}
