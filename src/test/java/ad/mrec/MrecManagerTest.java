package ad.mrec;

import static com.minovik.sdk.MinovikSdkTest.await;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.minovik.sdk.MinovikSdkTest;
import com.minovik.sdk.ad.mrec.MrecAd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MrecManagerTest {
    private final MockWebServer server = new MockWebServer();

    @Rule
    public final TestRule closesTheServer = MinovikSdkTest.closes(server);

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
