/*
 * Robolectric tests for MrecAd that run the SDK against a local MockWebServer. Each test starts a
 * fresh SDK, starts the server, asserts init returns null, loads unit "30" and polls with await
 * until the expected state appears.
 */
package ad.mrec;

import static com.minovik.sdk.MinovikSdkTest.await;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.FrameLayout;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.MinovikAdRevenueListener;
import com.minovik.sdk.MinovikSdkTest;
import com.minovik.sdk.ad.mrec.MrecAd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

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
        // Readiness of the unit is the whole check: the test fails only if it never becomes ready.
        await(() -> MrecAd.isReady("30"));
    }

    /** Of two revenue listeners added, the one left after the other's removal hears the shown ad's revenue. */
    @Test
    public void anAddedRevenueListenerLeftAfterARemovalHearsTheRevenue() throws Exception {
        Activity activity = MinovikSdkTest.freshSdk();
        MinovikSdkTest.startServer(server);
        assertNull(MinovikSdkTest.init(activity));
        List<MinovikAd> paid = new ArrayList<>();
        // A no-op listener that exists only to be removed, showing that removal leaves the other
        // listener registered.
        MinovikAdRevenueListener removed = ad -> { };
        MrecAd.addRevenueListener("30", paid::add);
        MrecAd.addRevenueListener("30", removed);
        MrecAd.removeRevenueListener("30", removed);
        MrecAd.loadAd("30");
        await(() -> MrecAd.isReady("30"));
        // The ready MREC view is attached to the activity's content, and revenue is awaited after
        // that.
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(MrecAd.getMrecAd("30"));
        // Passes once the remaining listener has been handed at least one ad.
        await(() -> !paid.isEmpty());
    }
}
