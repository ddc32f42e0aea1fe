package com.minovik.sdk.mobileads;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.inmobi.ads.InMobiBanner;
import com.melnetor.ads.scene.AdFacade;
import com.melnetor.ads.scene.AdFacadeTest;
import com.minovik.sdk.MinovikSdkTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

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

        assertTrue(AdFacadeTest.showBanner30(activity) instanceof InMobiBanner);
        AdFacade.INSTANCE.releaseBanner("30");
    }
}
