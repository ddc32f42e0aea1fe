/*
 * Stand-in for the app's shop server, run on this machine (point the setting shop.server at
 * getHost() + "/"). It serves the catalogue it is given: the category pages
 * (sweet/ncrnau/shop/list), a package's details (shop/shopOne) and sticker pictures (shop/thumb),
 * the new-hint flags (shop/newFlag),
 * the combined pages' banners and packages (combin/list, combin/hotList, combin/resList), and the
 * files the packages name: a solid PNG for every picture and a zip for every package archive.
 */
package com.cydelor.shop.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ShopServer {
    private final HttpServer server;
    private final List<Map<String, Object>> packages = new ArrayList<>();
    private final List<Map<String, Object>> banners = new ArrayList<>();
    private final Map<Integer, List<Integer>> bannerPackages = new LinkedHashMap<>();
    private final Gson gson = new Gson();

    public ShopServer() throws IOException {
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

    /**
     * Adds a package of a category (7 sticker, 9 collage, 16 makeup...) with its pictures, its
     * archive and, for stickers, stickerCount sticker pictures. shoptype 0 is free, 1 locked.
     */
    public synchronized void addPackage(int id, int category, String eventname, String title, int shoptype, int stickerCount) {
        Map<String, Object> pkg = new LinkedHashMap<>();
        pkg.put("id", id);
        pkg.put("category", category);
        pkg.put("shoptype", shoptype);
        pkg.put("eventname", eventname);
        pkg.put("title", "{\"en\":\"" + title + "\"}");
        pkg.put("description", encode("{\"parameter\":\"" + eventname + "\"}"));
        pkg.put("tipType", 0);
        pkg.put("isRecommended", 0);
        pkg.put("status", 2);
        pkg.put("indexImgUrl", encode(getHost() + "/files/" + eventname + "_index.png"));
        pkg.put("imgurl", encode(getHost() + "/files/" + eventname + "_thumb.png"));
        pkg.put("thumburl", encode(getHost() + "/files/" + eventname + "_thumb.png"));
        pkg.put("detailImgUrl", encode(getHost() + "/files/" + eventname + "_detail.png"));
        pkg.put("packageurl", encode(getHost() + "/files/" + eventname + ".zip"));
        List<Map<String, Object>> stickers = new ArrayList<>();
        for (int i = 0; i < stickerCount; i++) {
            Map<String, Object> sticker = new LinkedHashMap<>();
            sticker.put("id", i);
            sticker.put("title", eventname + i);
            sticker.put("imgurl", encode(getHost() + "/files/" + eventname + "_sticker" + i + ".png"));
            stickers.add(sticker);
        }
        pkg.put("stickers", stickers);
        packages.add(pkg);
    }

    /** Marks packages as recommended (isRecommended 1), as the editor's shop lists ask. */
    public synchronized void recommend(int... ids) {
        for (int id : ids) {
            find(id).put("isRecommended", 1);
        }
    }

    /** Adds a banner of the combined pages, holding the given packages. */
    public synchronized void addBanner(int id, String title, int... packageIds) {
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("id", id);
        banner.put("title", title);
        banner.put("description", title);
        banner.put("bannerUrl", getHost() + "/files/banner" + id + ".png");
        banner.put("detailType", 0);
        banners.add(banner);
        List<Integer> ids = new ArrayList<>();
        for (int packageId : packageIds) {
            ids.add(packageId);
        }
        bannerPackages.put(id, ids);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        List<String[]> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body;
        String type = "application/json";
        if (path.startsWith("/files/")) {
            String name = path.substring("/files/".length());
            body = name.endsWith(".zip") ? zipOf(name.substring(0, name.length() - 4)) : png(name);
            type = name.endsWith(".zip") ? "application/zip" : "image/png";
        } else if (path.endsWith("/shop/list")) {
            body = json(categoryPage(query));
        } else if (path.endsWith("/shop/shopOne")) {
            Map<String, Object> pkg = find(Integer.parseInt(value(query, "id", "0")));
            body = json(envelope(pkg == null ? null : withStickers(pkg), pkg == null ? 404 : 200));
        } else if (path.endsWith("/shop/thumb")) {
            Map<String, Object> pkg = find(Integer.parseInt(value(query, "id", "0")));
            body = json(envelope(pkg == null ? null : pkg.get("stickers"), pkg == null ? 404 : 200));
        } else if (path.endsWith("/shop/newFlag")) {
            body = json(envelope(new LinkedHashMap<>(), 200));
        } else if (path.endsWith("/combin/list")) {
            body = json(envelope(banners, 200));
        } else if (path.endsWith("/combin/hotList")) {
            body = json(envelope(listOf(packages), 200));
        } else if (path.endsWith("/combin/resList")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int id : bannerPackages.getOrDefault(Integer.parseInt(value(query, "combinId", "0")), new ArrayList<>())) {
                list.add(listEntry(find(id)));
            }
            body = json(envelope(list, 200));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The category is the request's "ct", or its first unnamed parameter; pages count from 1.
     */
    private Map<String, Object> categoryPage(List<String[]> query) {
        int category = Integer.parseInt(value(query, "ct", value(query, "", "0")));
        int page = Integer.parseInt(value(query, "page", "1"));
        int pageCount = Integer.parseInt(value(query, "pageCount", "30"));
        List<Map<String, Object>> inCategory = new ArrayList<>();
        for (Map<String, Object> pkg : packages) {
            if (((Integer) pkg.get("category")) == category) {
                inCategory.add(listEntry(pkg));
            }
        }
        int from = Math.min((page - 1) * pageCount, inCategory.size());
        int to = Math.min(from + pageCount, inCategory.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("shoplist", new ArrayList<>(inCategory.subList(from, to)));
        data.put("pageindex", page);
        data.put("pagesize", pageCount);
        data.put("totalnum", inCategory.size());
        return envelope(data, 200);
    }

    private Map<String, Object> envelope(Object data, int code) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("c", code);
        reply.put("m", code == 200 ? "ok" : "not found");
        reply.put("t", (int) (System.currentTimeMillis() / 1000));
        reply.put("d", data);
        return reply;
    }

    private List<Map<String, Object>> listOf(List<Map<String, Object>> all) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> pkg : all) {
            list.add(listEntry(pkg));
        }
        return list;
    }

    /** A package as the lists give it: without its sticker list, which only the details hold. */
    private static Map<String, Object> listEntry(Map<String, Object> pkg) {
        Map<String, Object> entry = new LinkedHashMap<>(pkg);
        entry.remove("stickers");
        return entry;
    }

    private static Map<String, Object> withStickers(Map<String, Object> pkg) {
        Map<String, Object> entry = listEntry(pkg);
        entry.put("stickerThumbList", pkg.get("stickers"));
        return entry;
    }

    private Map<String, Object> find(int id) {
        for (Map<String, Object> pkg : packages) {
            if (((Integer) pkg.get("id")) == id) {
                return pkg;
            }
        }
        return null;
    }

    private byte[] json(Object value) {
        return gson.toJson(value).getBytes(StandardCharsets.UTF_8);
    }

    private static List<String[]> parseQuery(String rawQuery) throws IOException {
        List<String[]> params = new ArrayList<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.add(new String[]{URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8")});
        }
        return params;
    }

    private static String value(List<String[]> params, String name, String fallback) {
        for (String[] param : params) {
            if (param[0].equals(name)) {
                return param[1];
            }
        }
        return fallback;
    }

    /** A package archive as a pack is laid out: its folder's entry first, then the folder's config.json. */
    private static byte[] zipOf(String eventname) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(eventname + "/"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry(eventname + "/config.json"));
            zip.write(("{\"name\":\"" + eventname + "\"}").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** A small solid PNG, its colour taken from the file name so that pictures differ. */
    private static byte[] png(String name) throws IOException {
        int width = 16, height = 16;
        int rgb = name.hashCode() & 0xFFFFFF;
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
