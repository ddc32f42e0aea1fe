package com.cydelor.service.user;

import static com.minovik.sdk.MinovikSdkTest.await;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.cydelor.common.push.config.PushConfig;
import com.melnetor.selfie.ServiceLocator;
import com.melnetor.util.CameraConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The country lookup of the push registration against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class PushRegServerTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = path.endsWith("/common/country/getCountryCode") ? "{\"c\":200,\"d\":\"US\"}" : "{}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The host is a setting; the start (HostConfig) applies it through setUseBetaHost.
        System.setProperty("service.server", "http://localhost:" + server.getAddress().getPort() + "/");
        PushRegServer.setUseBetaHost(false);
    }

    @After
    public void tearDown() {
        System.clearProperty("service.server");
        server.stop(0);
    }

    @Test
    public void theCountryCodeIsFetchedAndKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PushRegServer pushRegServer = ServiceLocator.getInstance().getPushRegServer(context);
        assertTrue(pushRegServer.isNeedRequest());
        pushRegServer.getCountryCode();
        CameraConfig config = CameraConfig.getInstance(context);
        await(() -> "US".equals(config.getCountryCode()));
        // and push moves to the country's topic (PushManager keeps the code it subscribed)
        await(() -> "US".equals(PushConfig.getInstance().getCountryCode()));
    }
}
