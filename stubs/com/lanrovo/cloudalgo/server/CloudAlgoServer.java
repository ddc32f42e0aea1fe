/*
 * Stand-in for the cloud AI image server that the cloud algorithms (CloudFilter, CombinationFilter,
 * CloudSegment) call. It runs on this machine (point CloudConfig, CloudAlgoConfig, AlgoHostConfig
 * and SegmentAlgoHost at getHost()) and does plain work: an upload is stored and gets a URL; a
 * style request recolours the uploaded image in a way picked by the style name; a segmentation or
 * combination request adds a mask that is white where the image differs from its corner colour.
 * Results are served back as PNG files.
 */
package com.lanrovo.cloudalgo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudAlgoServer {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    /** Requests answered, by path. */
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();

    public CloudAlgoServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        hits.merge(path, 1, Integer::sum);
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/files/")) {
                byte[] file = files.get(path.substring("/files/".length()));
                reply(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
            } else if (path.endsWith("/upload")) {
                byte[] image = filePart(body, exchange.getRequestHeaders().getFirst("Content-Type"));
                answer(exchange, image == null ? null : store(image));
            } else {
                JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                if (path.endsWith("/segment")) {
                    BufferedImage image = fetch(request.getJSONArray("segmentParams"));
                    JSONObject item = new JSONObject().put("imageUrl", store(png(mask(image))));
                    answer(exchange, new JSONObject().put("resultUrlsList", new JSONArray().put(item)));
                } else {
                    JSONObject params = request.getJSONObject("styleParams");
                    BufferedImage image = fetch(params.getJSONArray("requestUrls"));
                    JSONObject urls = new JSONObject()
                            .put("styleUrl", store(png(style(image, params.getString("style")))));
                    if (path.endsWith("/combination")) {
                        urls.put("maskUrl", store(png(mask(image))));
                    }
                    JSONObject item = new JSONObject().put("responseUrls", urls);
                    answer(exchange, new JSONObject().put("styleResultUrls", new JSONArray().put(item)));
                }
            }
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answer(HttpExchange exchange, Object data) throws Exception {
        // A request with no usable file part still gets HTTP 200, with c set to 500 and d null.
        JSONObject json = new JSONObject().put("c", data == null ? 500 : 200).put("d", data == null ? JSONObject.NULL : data);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        reply(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String store(byte[] bytes) {
        String name = ids.incrementAndGet() + ".img";
        files.put(name, bytes);
        return getHost() + "/files/" + name;
    }

    private BufferedImage fetch(JSONArray requestUrls) throws Exception {
        // Only the first entry's imgUrl is read and any others are ignored; the stored file is
        // looked up by the text after the last slash, so the URL's host is never checked.
        String url = requestUrls.getJSONObject(0).getString("imgUrl");
        byte[] bytes = files.get(url.substring(url.lastIndexOf('/') + 1));
        if (bytes == null) {
            throw new IOException("unknown image " + url);
        }
        return ImageIO.read(new ByteArrayInputStream(bytes));
    }

    /** The bytes of the multipart part named "file". */
    private static byte[] filePart(byte[] body, String contentType) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String mark = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(mark))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"file\"")) {
                continue;
            }
            String content = part.substring(headerEnd + 4, part.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Recolours every pixel in one of four ways, picked by the style name. */
    static BufferedImage style(BufferedImage in, String style) {
        int kind = Math.floorMod(style.hashCode(), 4);
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                int rgb = in.getRGB(x, y);
                int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                int gray = (r * 30 + g * 59 + b * 11) / 100;
                switch (kind) {
                    case 0: r = r / 64 * 85; g = g / 64 * 85; b = b / 64 * 85; break;          // posterize
                    case 1: r = 255 - r; g = 255 - g; b = 255 - b; break;                     // invert
                    case 2: r = g = b = gray; break;                                          // gray
                    default: r = Math.min(255, gray + 40); g = Math.min(255, gray + 20); b = gray; // sepia
                }
                out.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        return out;
    }

    /** White where a pixel differs clearly from the top-left pixel, black elsewhere. */
    static BufferedImage mask(BufferedImage in) {
        int corner = in.getRGB(0, 0);
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                int rgb = in.getRGB(x, y);
                int d = Math.abs(((rgb >> 16) & 0xff) - ((corner >> 16) & 0xff))
                        + Math.abs(((rgb >> 8) & 0xff) - ((corner >> 8) & 0xff))
                        + Math.abs((rgb & 0xff) - (corner & 0xff));
                out.setRGB(x, y, d > 60 ? 0xffffff : 0);
            }
        }
        return out;
    }
}
