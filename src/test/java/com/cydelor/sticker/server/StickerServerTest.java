/*
 * Tests the sticker server client over HTTP against a local com.sun HttpServer. Each test sets the
 * reply body the handler returns for any path under the scene API prefix. The handler records the
 * last request URI so the query can be checked. Results arrive through callbacks, so they travel
 * through AtomicReferences, and the await helper idles the main looper until one is set.
 */
package com.cydelor.sticker.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydelor.sticker.cache.StickerCache;
import com.cydelor.sticker.server.api.LoadCallback;
import com.cydelor.sticker.server.response.Scene;
import com.cydelor.sticker.server.response.Sticker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The sticker server client against a stand-in server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class StickerServerTest {
    /**
     * The server is started for each test on port 0, so the system picks a free port, and is
     * stopped in tearDown.
     */
    private HttpServer server;
    /**
     * Holds the body the handler sends for every request; each test sets it before calling the
     * client.
     */
    private final AtomicReference<String> reply = new AtomicReference<>();
    private final AtomicReference<String> lastQuery = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/sweet/res/sceneApi/", exchange -> {
            lastQuery.set(exchange.getRequestURI().toString());
            byte[] body = reply.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The server address is a setting of the client: point it at this machine.
        System.setProperty("sticker.server", "http://localhost:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clearing the property keeps this run's port from leaking into later tests.
        System.clearProperty("sticker.server");
    }

    /**
     * Polls up to 200 times, 20 ms apart, about 4 s in all. Each round runs the main looper so
     * callbacks posted there can fire. Returns null if nothing arrives in time.
     */
    private static <T> T await(AtomicReference<T> ref) {
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        return ref.get();
    }

    @Test
    public void scenesAndStickersAreFetchedParsedAndCached() {
        // A new client reads the address setting; the Application has set AppContext.
        StickerServer stickerServer = new StickerServer();
        reply.set("{\"c\":200,\"t\":77,\"d\":[{\"sceneId\":5,\"sceneName\":\"Party\",\"gmtModified\":9}]}");
        AtomicReference<List<Scene>> scenes = new AtomicReference<>();
        stickerServer.requestScenes(callback(scenes));
        // The reply's t value, 77, is expected to be stored as the request timestamp.
        assertEquals(5, await(scenes).get(0).getSceneId());
        assertTrue(lastQuery.get().contains("listAllScene"));
        assertEquals(77, StickerCache.getInstance().getRequestTimestamp());

        AtomicReference<List<Scene>> cached = new AtomicReference<>();
        // There is no await here because the cached scenes are expected to be delivered before
        // loadCachedScenes returns.
        stickerServer.loadCachedScenes(callback(cached));
        assertEquals("Party", cached.get().get(0).getSceneName());

        reply.set("{\"c\":200,\"t\":78,\"d\":[{\"id\":\"41\"}]}");
        AtomicReference<List<Sticker>> stickers = new AtomicReference<>();
        stickerServer.requestStickers(scenes.get().get(0), callback(stickers), 720);
        // The sticker reply carries no scene id, yet it comes back as "5", which is taken from the
        // scene passed in.
        assertEquals("5", await(stickers).get(0).getSceneId());
        assertTrue(lastQuery.get().contains("sceneId=5"));
        assertEquals(78, StickerCache.getInstance().getSceneTimestamp(5));
    }

    @Test
    public void unchangedScenesReportNoDataAndKeepTheCache() {
        StickerServer stickerServer = new StickerServer();
        // A 304 code with no data is expected to call onSuccess with null data and fromCache true.
        // onError sets false, so the await still ends and the assertion fails.
        reply.set("{\"c\":304}");
        AtomicReference<Boolean> unchanged = new AtomicReference<>();
        AtomicReference<List<Scene>> data = new AtomicReference<>();
        stickerServer.requestScenes(new LoadCallback<List<Scene>>() {
            @Override
            public void onSuccess(List<Scene> scenes, boolean fromCache) {
                data.set(scenes);
                unchanged.set(fromCache);
            }

            @Override
            public void onError(String msg) {
                unchanged.set(false);
            }
        });
        assertTrue(await(unchanged));
        assertNull(data.get());
    }

    private static <T> LoadCallback<T> callback(AtomicReference<T> ref) {
        return new LoadCallback<T>() {
            @Override
            public void onSuccess(T value, boolean fromCache) {
                ref.set(value);
            }

            @Override
            public void onError(String msg) {
                // Any error fails the test when the callback runs, since every caller of this
                // helper expects success.
                throw new AssertionError(msg);
            }
        };
    }
}
