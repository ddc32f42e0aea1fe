/*
 * Robolectric tests of the resource component against a local HttpServer on a free port. The
 * server answers group-list requests with one group, serves a one-entry 7z package at /f1.7z while
 * counting hits, and holds any /held/ request on a shared latch. The base URL goes into the system
 * property component.res.host. The tests cover listing and downloading with caching, the limited
 * download queue, and a missing package. Each waits by idling the main looper and sleeping.
 */
package com.calnonex.res.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.res.IDownloadCallback;
import com.calnonex.component.base.component.res.IResComponent;
import com.calnonex.component.base.component.res.ResourceDownloadState;
import com.calnonex.component.base.component.res.ResourceGroup;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The resource module against a resource server started here, on 127.0.0.1; package links are
 * given relative to the server, since the app asks for https wherever a link names http.
 */
@RunWith(RobolectricTestRunner.class)
public class ResComponentTest {
    /**
     * Shared by every test in the class. packageHits is counted across them, and only the first
     * test requests /f1.7z.
     */
    private static HttpServer server;
    private static final AtomicInteger packageHits = new AtomicInteger();
    /**
     * Every /held/ request blocks its server thread on this latch. It is never reset, so once
     * counted down, later held requests pass straight through.
     */
    private static final CountDownLatch held = new CountDownLatch(1);

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which base then reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        File pkg = File.createTempFile("pkg", ".7z");
        // The package is a 7z archive with one entry, layout.json, containing {"layers":[]}. The
        // first test compares the unpacked file with that text.
        try (SevenZOutputFile out = new SevenZOutputFile(pkg)) {
            SevenZArchiveEntry entry = out.createArchiveEntry(new File("layout.json"), "layout.json");
            out.putArchiveEntry(entry);
            out.write("{\"layers\":[]}".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
        byte[] pkgBytes = Files.readAllBytes(pkg.toPath());
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Response envelope with c 200 and a d.groupList: group "warm" with resource f1, whose
        // packageUrl is the relative path /f1.7z.
        String groups = "{\"c\":200,\"m\":\"\",\"t\":\"\",\"d\":{\"groupList\":[{\"id\":1,\"groupName\":\"warm\","
                + "\"resourceList\":[{\"resName\":\"f1\",\"resShowName\":\"F1\",\"packageUrl\":\"/f1.7z\"}]}]}}";
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            // Matches any path ending in /resource, whatever prefix the module adds.
            if (path.endsWith("/resource")) {
                body = groups.getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/f1.7z")) {
                packageHits.incrementAndGet();
                body = pkgBytes;
            } else if (path.startsWith("/held/")) {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                body = pkgBytes;
            } else {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        // A cached pool gives each blocked /held/ request its own thread. On the default executor,
        // one held exchange would stall every other request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.setProperty("component.res.host", base);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Runs up to 500 rounds of looper idling plus a 10 ms sleep (about 5 s), then fails with
     * "timed out" if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The resource module that the program's start registered and pointed at the server. */
    private IResComponent start() {
        return ComponentFactory.getInstance().getResComponent();
    }

    /**
     * Records either the finished path or the failure code. ended is true once either has arrived.
     */
    private static class Result implements IDownloadCallback {
        final AtomicReference<String> path = new AtomicReference<>();
        final AtomicReference<ResourceDownloadState> fail = new AtomicReference<>();

        @Override public void onStart() {}
        @Override public void onProgress(int progress) {}
        @Override public void onFinish(String p) { path.set(p); }
        @Override public void onFail(ResourceDownloadState code, String msg) { fail.set(code); }

        boolean ended() { return path.get() != null || fail.get() != null; }
    }

    @Test
    public void listsGroupsAndDownloadsAndUnzipsAPackageOnce() throws Exception {
        IResComponent res = start();
        assertTrue(res instanceof ResComponentImpl);
        Application app = RuntimeEnvironment.getApplication();

        AtomicReference<List<ResourceGroup>> groups = new AtomicReference<>();
        // The error lambda ignores failures and returns null. The success lambda stores the list,
        // which the await loop watches.
        res.getRemoteResGroupList(app, 1, 0, "US", e -> null, g -> { groups.set(g); return null; });
        await(() -> groups.get() != null);
        assertEquals("warm", groups.get().get(0).getGroupName());
        String url = groups.get().get(0).getResourceList().get(0).getPackageUrl();

        Result first = new Result();
        // onFinish receives the directory the package was unpacked into.
        res.requestRemoteRes(app, "f1", 1, 0, url, first);
        await(first::ended);
        assertNotNull("download failed: " + first.fail.get(), first.path.get());
        assertEquals("{\"layers\":[]}", new String(Files.readAllBytes(new File(first.path.get(), "layout.json").toPath())));

        Result again = new Result();
        res.requestRemoteRes(app, "f1", 1, 0, url, again);
        await(again::ended);
        assertEquals(first.path.get(), again.path.get());
        // The second request returns the same path and the hit count stays at 1, so it was served
        // from the first download without fetching again.
        assertEquals(1, packageHits.get());
    }

    /** Five limited downloads run at once and ten wait; one more fails, the waiting ones start as calls end. */
    @Test
    public void limitedDownloadsQueueUpToTenAndRefuseMore() throws Exception {
        IResComponent res = start();
        Application app = RuntimeEnvironment.getApplication();
        List<Result> queued = new ArrayList<>();
        // Fifteen requests, matching the five running and ten waiting described above. All of them
        // block on the held latch.
        for (int i = 0; i < 15; i++) {
            Result r = new Result();
            res.downloadResLimited("/held/q" + i + ".7z", app, "q" + i, 1, r);
            queued.add(r);
        }
        Result refused = new Result();
        res.downloadResLimited("/held/q15.7z", app, "q15", 1, refused);
        // The sixteenth request is refused with CANCEL before this call returns, since no await
        // comes first.
        assertEquals(ResourceDownloadState.CANCEL, refused.fail.get());
        for (Result r : queued) {
            // None can have ended while the server still holds every /held/ request.
            assertTrue(!r.ended());
        }

        // Releasing the latch lets the running downloads finish, and the queued ones start as
        // slots free up.
        held.countDown();
        for (Result r : queued) {
            await(r::ended);
            assertNotNull("download failed: " + r.fail.get(), r.path.get());
        }
    }

    @Test
    public void missingPackageFails() throws Exception {
        IResComponent res = start();
        Result result = new Result();
        // /gone.7z falls through to the 404 branch. Only the absence of a path is asserted.
        res.requestRemoteRes(RuntimeEnvironment.getApplication(), "gone", 1, 0,
                "/gone.7z", result);
        await(result::ended);
        assertEquals(null, result.path.get());
    }
}
