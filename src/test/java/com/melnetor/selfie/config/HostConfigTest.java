package com.melnetor.selfie.config;

import static com.minovik.sdk.MinovikSdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydelor.common.push.config.PushConfig;
import com.cydelor.iaa.sdk.AdSdkFacade;
import com.cydelor.iaa.sdk.IaaConfig;
import com.cydelor.shop.extension.model.ShopApiManager;
import com.melnetor.selfie.ServiceLocator;
import com.melnetor.util.CameraConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HostConfigTest {
    private static final MockWebServer server = new MockWebServer();
    private static final Set<String> asked = ConcurrentHashMap.newKeySet();
    /** The country's answer waits until the test has cleared the one an earlier test left in the ad revenue store. */
    private static final CountDownLatch answerCountry = new CountDownLatch(1);

    /** The settings are given before the Application starts. */
    @BeforeClass
    public static void pointTheServicesAtThisMachine() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                String path = request.getPath();
                asked.add(path);
                if (path.startsWith("/adSlot/common/adARPUEventRule?platform=android")) {
                    return new MockResponse().setBody("{\"data\":{\"ARPU\":[{\"country\":\"US\",\"topValue\":"
                            + "{\"top10\":1.0,\"top20\":0.5,\"top30\":0.2,\"top40\":0.1,\"top50\":0.01}}]}}");
                }
                if (path.startsWith("/service/common/country/getCountryCode")) {
                    answerCountry.await(60, TimeUnit.SECONDS);
                    return new MockResponse().setBody("{\"c\":200,\"d\":\"US\"}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("iaa.server", server.url("/").toString());
        System.setProperty("shop.server", server.url("/shop/").toString());
        System.setProperty("service.server", server.url("/service/").toString());
        // the services an earlier test's start made on its hosts
        Field locator = ServiceLocator.class.getDeclaredField("instance");
        locator.setAccessible(true);
        locator.set(null, null);
    }

    @AfterClass
    public static void tearDown() throws IOException {
        System.setProperty("iaa.server", "http://localhost:9/");
        System.setProperty("service.server", "http://localhost:9/");
        System.clearProperty("shop.server");
        server.shutdown();
    }

    /**
     * The Application applies the host mode at start (the shop's setting wins over the mode's
     * host) and looks the country up: it is kept and registered with push, and with it a revenue
     * reaches a tier of the ARPU table asked of the campaign server.
     */
    @Test
    public void theStartAppliesTheHostsAndItsCountryReachesTheRevenueRules() throws Exception {
        assertEquals(server.url("/shop/").toString(), ShopApiManager.getBaseUrl());
        IaaConfig.saveCountryCode("");
        answerCountry.countDown();
        Context context = RuntimeEnvironment.getApplication();
        await(() -> "US".equals(IaaConfig.getCountryCode()) && IaaConfig.getArpu() != null);
        assertTrue(asked.toString(), asked.stream().anyMatch(path -> path.startsWith("/adSlot/common/adARPUEventRule")));
        assertEquals("US", CameraConfig.getInstance(context).getCountryCode());
        await(() -> "US".equals(PushConfig.getInstance().getCountryCode()));

        AdSdkFacade.logValue(0.02);
        assertTrue(ShadowLog.getLogsForTag("iaa_AdsAnalytic").stream()
                .anyMatch(log -> log.msg.endsWith("id=adltv_oneweek_top50percent")));
    }
}
