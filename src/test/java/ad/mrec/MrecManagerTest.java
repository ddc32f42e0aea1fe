package ad.mrec;

import static com.minovik.sdk.MinovikSdkTest.await;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.minovik.sdk.MinovikSdkTest;
import com.minovik.sdk.ad.mrec.MrecAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MrecManagerTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws IOException {
        System.setProperty("minovik.server", "http://localhost:9/");
        server.shutdown();
    }

    /** An MREC unit whose config names no format loads as an MREC banner (it held the waterfall forever). */
    @Test
    public void aUnitNamingNoFormatLoadsAsAnMrec() throws Exception {
        Activity activity = MinovikSdkTest.freshSdk();
        MinovikSdkTest.startServer(server, "\"ifConcurrency\":1,\"extra\":{\"type\":\"banner\"}", "\"ifConcurrency\":1");
        assertNull(MinovikSdkTest.init(activity));
        MrecAd.loadAd("30");
        await(() -> MrecAd.isReady("30"));
    }
}
