/*
 * Stand-in for the mini-game server (a game's server is not rebuilt), run on this machine: point
 * the setting game.server at getHost(). It answers the game-info request (game/detail) for the
 * games it is given and the games suggested beside one (game/list: all the others), serves each
 * game's package (a zip holding its index.html), the login request (user/sync, which makes the
 * game user for a host user), a user's login code for a game (user/code), the black list (always
 * clear) and the statistics (taken and dropped).
 */
package com.pelnefen.game.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameServer {
    private final HttpServer server;
    private final Map<String, String> pages = new LinkedHashMap<>();
    private final Map<String, String> names = new LinkedHashMap<>();
    private final Gson gson = new Gson();

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a game with the page its package holds. */
    public synchronized void addGame(String id, String name, String indexHtml) {
        names.put(id, name);
        pages.put(id, indexHtml);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            q.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        if (path.equals("/game/detail")) {
            String id = q.get("app_id");
            if (id == null || !pages.containsKey(id)) {
                reply.put("code", 404);
                reply.put("msg", "no such game");
            } else {
                Map<String, Object> game = new LinkedHashMap<>();
                game.put("id", Integer.parseInt(id));
                game.put("name", names.get(id));
                game.put("icon", getHost() + "game/" + id + ".png");
                game.put("packageurl", getHost() + "game/" + id + ".zip");
                game.put("deviceOrientation", 1);
                game.put("is_more", 1);
                reply.put("code", 200);
                reply.put("data", game);
            }
        } else if (path.equals("/game/list")) {
            java.util.List<Map<String, Object>> games = new java.util.ArrayList<>();
            for (String id : names.keySet()) {
                if (id.equals(q.get("app_id"))) continue;
                Map<String, Object> game = new LinkedHashMap<>();
                game.put("id", Integer.parseInt(id));
                game.put("name", names.get(id));
                game.put("icon", getHost() + "game/" + id + ".png");
                games.add(game);
            }
            reply.put("code", 200);
            reply.put("data", games);
        } else if (path.startsWith("/game/") && path.endsWith(".zip")) {
            String page = pages.get(path.substring(6, path.length() - 4));
            if (page == null) {
                send(ex, 404, new byte[0], "text/plain");
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("index.html"));
                zip.write(page.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            send(ex, 200, bytes.toByteArray(), "application/zip");
            return;
        } else if (path.equals("/user/sync")) {
            String mobile = q.containsKey("guid") ? "mgc_" + q.get("guid") : q.get("mobile");
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("mem_id", String.valueOf(Math.abs(String.valueOf(mobile).hashCode())));
            user.put("mobile", mobile);
            user.put("user_token", Integer.toHexString(String.valueOf(mobile).hashCode()) + Long.toHexString(System.nanoTime()));
            if (q.containsKey("nickname")) user.put("nickname", q.get("nickname"));
            if (q.containsKey("portrait")) user.put("portrait", q.get("portrait"));
            reply.put("code", 200);
            reply.put("data", user);
        } else if (path.equals("/user/code")) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("code", Integer.toHexString((q.get("mobile") + "/" + q.get("app_id")).hashCode()) + Long.toHexString(System.nanoTime()));
            reply.put("code", 200);
            reply.put("data", data);
        } else if (path.equals("/game/blacklist")) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("in_black_list", false);
            reply.put("code", 200);
            reply.put("data", data);
        } else if (path.startsWith("/stat/")) {
            reply.put("code", 200);
        } else {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        send(ex, 200, gson.toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
