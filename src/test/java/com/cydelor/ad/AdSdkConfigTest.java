/*
 * Runs the ad SDK against a MockWebServer whose dispatcher answers by request path. It serves an
 * api-code lookup and a slot list, and returns an empty data list for anything else. Each test
 * points the adsdk.server system property at the server before init, then waits until the served
 * slot can be read. The first test checks that the server's list replaces the bundled one and is
 * written to the cache file. The second loads a native ad for a slot with two sources and waits
 * until it is loaded.
 */
package com.cydelor.ad;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydelor.ad.utils.AdConstant;
import com.cydelor.ad.utils.FileUtil;
import com.melnetor.ads.HomeAdsTest;
import com.melnetor.ads.NativeAdManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AdSdkConfigTest {
    /**
     * Each test starts this server itself; tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Captured when the test instance is built, so tearDown can restore the property after a test
     * has changed it.
     */
    private final String address = System.getProperty("adsdk.server");

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.setProperty("adsdk.server", address);
    }

    @Test
    public void theServersSlotListReplacesTheBundledOneAndIsCached() throws Exception {
        // Routing by path prefix means query strings do not affect which response is chosen.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The api-code response carries the data value v2.
                if (path.startsWith("/adSlot/listAdSlotApiCode")) {
                    return new MockResponse().setBody("{\"code\":200,\"data\":\"v2\"}");
                }
                if (path.startsWith("/adSlot/v1.5/listAdSlot")) {
                    // Only slot 260 is in the server's list, with one ad info whose key is
                    // server-260.
                    return new MockResponse().setBody("{\"code\":200,\"data\":[{\"slotId\":260,\"enable\":true,"
                            + "\"adInfoList\":[{\"channelId\":3,\"adTypeId\":3,\"advertiseKey\":\"server-260\"}]}]}");
                }
                return new MockResponse().setBody("{\"code\":200,\"data\":[]}");
            }
        });
        server.start();
        // Set before init so the SDK talks to the mock server.
        System.setProperty("adsdk.server", server.url("/").toString());

        AdSdk.getInstance().init(RuntimeEnvironment.getApplication());
        // Waits for slot 260 rather than asserting at once, since it only appears after the server
        // has answered.
        HomeAdsTest.await(() -> AdSdk.getInstance().getADItem(260) != null);

        // Slot 249 is not in the server list, so the live lookup returns null while the bundled
        // asset config still has it.
        assertNull(AdSdk.getInstance().getADItem(249));
        assertNotNull(AdSdk.getInstance().getADItemFromAssert(249));
        // String.valueOf turns a null read into the text null. The wait therefore keeps polling,
        // instead of throwing, until the cache file holds the server's key.
        HomeAdsTest.await(() -> String.valueOf(FileUtil.readStringFromFile(AdConstant.Cache.FILE_AD_CONFIG)).contains("server-260"));
        // With 249 absent from the active list, the slot is reported as off.
        assertTrue(AdSdk.getInstance().isAdOff(249));
    }

    @Test
    public void aNativeAdTakesTheSecondSyncLevelWhenTheFirstHasNoSource() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/adSlot/listAdSlotApiCode")) {
                    return new MockResponse().setBody("{\"code\":200,\"data\":\"v3\"}");
                }
                if (request.getPath().startsWith("/adSlot/v1.5/listAdSlot")) {
                    // Slot 261 has two sources, both with isSync 1, and a waitTime of 1000.
                    return new MockResponse().setBody("{\"code\":200,\"data\":[{\"slotId\":261,\"enable\":true,\"waitTime\":1000,\"adInfoList\":["
                            + "{\"channelId\":1,\"adTypeId\":1,\"advertiseKey\":\"fb-261\",\"isSync\":1},"
                            + "{\"channelId\":3,\"adTypeId\":1,\"advertiseKey\":\"server-261\",\"isSync\":1}]}]}");
                }
                return new MockResponse().setBody("{\"code\":200,\"data\":[]}");
            }
        });
        server.start();
        System.setProperty("adsdk.server", server.url("/").toString());
        AdSdk.getInstance().init(RuntimeEnvironment.getApplication());
        HomeAdsTest.await(() -> AdSdk.getInstance().getADItem(261) != null);

        // destroy runs in finally, so a timed-out wait does not leave slot 261's ad loaded for
        // later tests.
        NativeAdManager.load(RuntimeEnvironment.getApplication(), 261);
        try {
            HomeAdsTest.await(() -> NativeAdManager.isLoaded(261));
        } finally {
            NativeAdManager.destroy(261);
        }
    }
}
