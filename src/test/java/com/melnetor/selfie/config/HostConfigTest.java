package com.melnetor.selfie.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cydelor.shop.extension.model.ShopApiManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HostConfigTest {
    private static final MockWebServer server = new MockWebServer();

    /** The settings are given before the Application starts. */
    @BeforeClass
    public static void pointTheServicesAtThisMachine() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("iaa.server", server.url("/").toString());
        System.setProperty("shop.server", server.url("/shop/").toString());
    }

    @AfterClass
    public static void tearDown() throws IOException {
        System.setProperty("iaa.server", "http://localhost:9/");
        System.clearProperty("shop.server");
        server.shutdown();
    }

    /** The Application applies the host mode at start: the revenue rules are asked of the campaign server, and the shop's setting wins over the mode's host. */
    @Test
    public void theStartAppliesTheHostModeWithTheSettingsWinning() throws Exception {
        RecordedRequest request = server.takeRequest(30, TimeUnit.SECONDS);
        assertNotNull(request);
        assertTrue(request.getPath(), request.getPath().startsWith("/adSlot/common/adARPUEventRule?platform=android"));
        assertEquals(server.url("/shop/").toString(), ShopApiManager.getBaseUrl());
    }
}
