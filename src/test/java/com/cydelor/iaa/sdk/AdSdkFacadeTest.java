/*
 * A MockWebServer serves an ARPU rule for US, and its URL goes into the iaa.server property. The
 * test starts the ad facade and feeds it revenue amounts. Tier events are counted from log lines
 * tagged EventSender. The check is that a running total crossing the top50 value of 0.01 logs that
 * event once and logs no higher tier.
 */
package com.cydelor.iaa.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.minovik.sdk.MinovikSdkTest;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AdSdkFacadeTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws IOException {
        // Resets iaa.server to a fixed local address, so code running later in the process doesn't
        // reach this server after shutdown.
        System.setProperty("iaa.server", "http://localhost:9/");
        server.shutdown();
    }

    /**
     * Counts log lines whose message starts with the event name followed by a space, so one name
     * doesn't also match a longer name sharing its prefix.
     */
    private static long events(String name) {
        return ShadowLog.getLogsForTag("EventSender").stream().filter(log -> log.msg.startsWith(name + " ")).count();
    }

    @Test
    public void revenueReachingTheServersTierIsReportedOnce() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/adSlot/common/adARPUEventRule")) {
                    return new MockResponse().setBody("{\"data\":{\"ARPU\":[{\"country\":\"US\",\"topValue\":"
                            + "{\"top10\":1.0,\"top20\":0.5,\"top30\":0.2,\"top40\":0.1,\"top50\":0.01}}]}}");
                }
                // Any path other than the rule request gets a 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("iaa.server", server.url("/").toString());
        Application app = RuntimeEnvironment.getApplication();
        AdSdkFacade.setCampaign("https://adslot.vendor.example");
        AdSdkFacade.initAds(app);
        // Waits until the rule has been fetched and stored, so the tiers are known before any
        // revenue is logged.
        MinovikSdkTest.await(() -> IaaConfig.getArpu() != null);
        // the revenue store lasts as long as the process: an earlier test's revenue and reported tier go
        IaaConfig.saveTotalRevenue(0.0);
        MMKV.mmkvWithID("iaa_config_pref").removeValueForKey("adltv_oneweek_top50percent");
        // logEvent gets US, the country the served rule lists.
        AdSdkFacade.logEvent("US");

        // 0.004 is still below the top50 value of 0.01, so no event is logged.
        AdSdkFacade.logValue(0.004);
        assertEquals(0, events("adltv_oneweek_top50percent"));
        AdSdkFacade.logValue(0.007);
        // 0.004 + 0.007 = 0.011 passes 0.01 but not the top40 value of 0.1, so top50 is logged.
        // The further 0.001 (total 0.012) doesn't log it again.
        AdSdkFacade.logValue(0.001);
        assertEquals(1, events("adltv_oneweek_top50percent"));
        assertEquals(0, events("adltv_oneweek_top40percent"));
    }
}
