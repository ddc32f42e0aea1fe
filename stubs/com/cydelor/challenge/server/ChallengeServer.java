/*
 * Stand-in for the community (challenge) server, run on this machine (point the setting
 * challenge.server at getHost()). It keeps the accounts it is given and answers the profile
 * requests against them: a user's info (userApi/userInfo), gallery (userApi/galleryList), like count
 * (userApi/likeNum) and profile edits (userApi/updateUserInfo). A token that is not the account's
 * gets code 301.
 */
package com.cydelor.challenge.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChallengeServer {
    private final HttpServer server;
    private final Map<String, Map<String, Object>> users = new HashMap<>();
    private final Gson gson = new Gson();

    public ChallengeServer() throws IOException {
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

    public synchronized void addUser(String uid, String token, String userName, String description,
                                     int likeNum, List<String> gallery) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uid", uid);
        user.put("token", token);
        user.put("userName", userName);
        user.put("description", description);
        user.put("beLikedNum", likeNum);
        user.put("galleryList", new ArrayList<>(gallery));
        users.put(uid, user);
    }

    /** The account as the server holds it now (a field's value by its name). */
    public synchronized Object get(String uid, String field) {
        return users.get(uid).get(field);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            try (InputStream in = exchange.getRequestBody()) {
                params.putAll(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
        }
        Map<String, Object> user = users.get(params.get("uid"));
        boolean signedIn = user != null && user.get("token").equals(params.get("token"));
        Object answer;
        if (path.endsWith("/userApi/userInfo")) {
            answer = envelope(signedIn ? 200 : 301, signedIn ? user : null);
        } else if (path.endsWith("/userApi/updateUserInfo")) {
            if (signedIn) {
                user.put("userName", params.get("userName"));
                user.put("description", params.get("description"));
            }
            answer = envelope(signedIn ? 200 : 301, signedIn ? user : null);
        } else if (path.endsWith("/userApi/galleryList")) {
            answer = result(signedIn, signedIn ? user.get("galleryList") : null);
        } else if (path.endsWith("/userApi/likeNum")) {
            answer = result(signedIn, signedIn ? String.valueOf(user.get("beLikedNum")) : null);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> envelope(int code, Object data) {
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("code", code);
        model.put("msg", code == 200 ? "ok" : "token invalid");
        model.put("data", data);
        return model;
    }

    /** The short form of the gallery and like-count answers: c, d and the success text m. */
    private static Map<String, Object> result(boolean ok, Object data) {
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("c", ok ? 200 : 301);
        model.put("d", data);
        model.put("m", ok ? "成功" : "token invalid");
        return model;
    }

    private static Map<String, String> parse(String raw) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }
}
