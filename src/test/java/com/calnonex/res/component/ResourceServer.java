package com.calnonex.res.component;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The resource server on this machine for the screens' tests: a resource list request gets the
 * given group list, a package's path its bytes (read when asked), anything else 404. The res
 * module reaches it through the setting component.res.host, which the Application reads at start.
 */
public final class ResourceServer {
    private final HttpServer server;

    public ResourceServer(String groupList, Map<String, Supplier<byte[]>> packages) throws IOException {
        byte[] groups = ("{\"c\":200,\"m\":\"\",\"t\":\"\",\"d\":{\"groupList\":" + groupList + "}}")
                .getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Supplier<byte[]> pkg = packages.get(path);
            byte[] body = path.endsWith("/resource") ? groups : pkg == null ? null : pkg.get();
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.setProperty("component.res.host", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
    }
}
