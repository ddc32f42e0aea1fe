/*
 * Each test starts a JDK HttpServer on a free local port and points the service.server property at
 * it. The server answers /app/spread with whatever reply holds and records the query string. The
 * test checks a successful reply carrying one slot, and a failed reply whose rc is not 0.
 */
package com.cydelor.service.slot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** The slot configuration, fetched from a server on this machine that the service.server setting names. */
@RunWith(RobolectricTestRunner.class)
public class SlotConfigServiceTest {
    private HttpServer server;
    private final AtomicReference<String> reply = new AtomicReference<>();
    private final AtomicReference<String> query = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below through getAddress.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/app/spread", exchange -> {
            query.set(exchange.getRequestURI().getQuery());
            // reply must be set before each request; the handler sends whatever text it holds, as
            // UTF-8 with its exact byte length.
            byte[] body = reply.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("service.server", "http://localhost:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Points the property away from the stopped server for code that runs later in the
        // process.
        System.setProperty("service.server", "http://localhost:9/");
    }

    @Test
    public void slotsAreReadFromTheServerAndAFailedReplyHasNone() {
        // rc 0 with one slot. The title is sent percent-escaped, and getDefaultTitle must return
        // Gift from it.
        reply.set("{\"rc\":0,\"spread\":[{\"code\":251,\"flag\":1,\"title\":\"%7B%22en%22%3A%22Gift%22%7D\","
                + "\"description\":\"fb\"}]}");
        SlotConfigResponse response = new SlotConfigService(RuntimeEnvironment.getApplication()).getMi();
        assertTrue(response.isSuccess());
        // The request carries the language as lan=en and no other query parameter.
        assertEquals("lan=en", query.get());
        assertEquals(251, response.getSlots().get(0).getCode());
        assertEquals("Gift", response.getSlots().get(0).getDefaultTitle());

        // A non-zero rc means failure, and the slot list then comes back empty rather than null.
        reply.set("{\"rc\":3,\"message\":\"busy\"}");
        response = new SlotConfigService(RuntimeEnvironment.getApplication()).getMi();
        assertFalse(response.isSuccess());
        assertTrue(response.getSlots().isEmpty());
    }
}
