/*
 * Stand-in for the community (challenge) server, run on this machine (point the setting
 * challenge.server at getHost()). It keeps the accounts it is given and answers the profile
 * requests against them: a user's info (userApi/userInfo), gallery (userApi/galleryList), like count
 * (userApi/likeNum), profile edits (userApi/updateUserInfo) and head images (userApi/uploadHeadImage,
 * served back under /img/). A token that is not the account's gets code 301. It also keeps each
 * user's friends (matches and chats: chatApi/friendListV2 pages those changed since a stamp,
 * chatApi/topper pins, chatApi/cancelMatch removes, chatApi/sendMessage records a message and makes
 * the match a chat) and the random dating (snsRandomApi: activityStatusV2, enterActivity puts the
 * user in the queue, matchStatus, cancelActivity).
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
    private final Map<String, Map<String, Map<String, Object>>> friends = new HashMap<>();
    private final Map<String, Integer> datingStatus = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<String[]> messages = new ArrayList<>();
    private int activityStatus = 1;
    private long stamp = 1;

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
        user.put("gender", 0);
        user.put("birthday", 0L);
        users.put(uid, user);
    }

    /** Makes friendUid (known by its name) a friend of uid: a new match while isNew is 0, else a chat. */
    public synchronized void addFriend(String uid, String friendUid, String userName, long isNew, int status, long createTime) {
        Map<String, Object> friend = new LinkedHashMap<>();
        friend.put("uid", friendUid);
        friend.put("userName", userName);
        friend.put("isNew", isNew);
        friend.put("isTop", 0);
        friend.put("status", status);
        friend.put("createTime", createTime);
        friend.put("updateTime", ++stamp);
        friends.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(friendUid, friend);
    }

    /** A friend of uid as the server holds it now, null when it is no friend. */
    public synchronized Map<String, Object> friend(String uid, String friendUid) {
        Map<String, Map<String, Object>> list = friends.get(uid);
        return list == null ? null : list.get(friendUid);
    }

    /** Turns the random dating on (above 0) or off (0). */
    public synchronized void setActivityStatus(int status) {
        activityStatus = status;
    }

    /** The dating state of uid: 0 matching, 1 in a session, 2 idle. */
    public synchronized int datingStatus(String uid) {
        return datingStatus.getOrDefault(uid, 2);
    }

    /** The messages sent, each as sender, receiver and text. */
    public synchronized List<String[]> messages() {
        return new ArrayList<>(messages);
    }

    /** The account as the server holds it now (a field's value by its name). */
    public synchronized Object get(String uid, String field) {
        return users.get(uid).get(field);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        byte[] posted = new byte[0];
        if ("POST".equals(exchange.getRequestMethod())) {
            try (InputStream in = exchange.getRequestBody()) {
                posted = in.readAllBytes();
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parse(new String(posted, StandardCharsets.UTF_8)));
            }
        }
        if (path.startsWith("/img/") && images.containsKey(path)) {
            send(exchange, images.get(path), "image/jpeg");
            return;
        }
        String uid = params.get("uid");
        Map<String, Map<String, Object>> myFriends = friends.computeIfAbsent(uid == null ? "" : uid, k -> new LinkedHashMap<>());
        Map<String, Object> user = users.get(params.get("uid"));
        boolean signedIn = user != null && user.get("token").equals(params.get("token"));
        Object answer;
        if (path.endsWith("/userApi/userInfo")) {
            answer = envelope(signedIn ? 200 : 301, signedIn ? user : null);
        } else if (path.endsWith("/userApi/updateUserInfo")) {
            if (signedIn) {
                user.put("userName", params.get("userName"));
                user.put("description", params.get("description"));
                user.put("gender", Integer.parseInt(params.getOrDefault("gender", "0")));
                user.put("birthday", Long.parseLong(params.getOrDefault("birthday", "0")));
            }
            answer = envelope(signedIn ? 200 : 301, signedIn ? user : null);
        } else if (path.endsWith("/userApi/galleryList")) {
            answer = result(signedIn, signedIn ? user.get("galleryList") : null);
        } else if (path.endsWith("/userApi/likeNum")) {
            answer = result(signedIn, signedIn ? String.valueOf(user.get("beLikedNum")) : null);
        } else if (path.endsWith("/userApi/uploadHeadImage") && signedIn) {
            String name = "/img/" + uid + "_" + (++stamp) + ".jpg";
            images.put(name, posted);
            @SuppressWarnings("unchecked")
            List<String> gallery = (List<String>) user.get("galleryList");
            gallery.add(0, getHost() + name);
            answer = envelope(200, user);
        } else if (path.endsWith("/chatApi/friendListV2")) {
            long since = Long.parseLong(params.getOrDefault("timeStamp", "0"));
            List<Map<String, Object>> changed = new ArrayList<>();
            for (Map<String, Object> friend : myFriends.values()) {
                if ((Long) friend.get("updateTime") > since) {
                    changed.add(friend);
                }
            }
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("friendList", changed);
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("status", datingStatus(uid));
            status.put("ttl", 0);
            page.put("userStatus", status);
            page.put("flag", 0);
            page.put("timeStamp", stamp);
            answer = envelope(200, page);
        } else if (path.endsWith("/chatApi/topper") && myFriends.containsKey(params.get("fuid"))) {
            Map<String, Object> friend = myFriends.get(params.get("fuid"));
            friend.put("isTop", Integer.parseInt(params.get("isTop")));
            friend.put("updateTime", ++stamp);
            answer = envelope(200, "ok");
        } else if (path.endsWith("/chatApi/cancelMatch")) {
            myFriends.remove(params.get("fuid"));
            answer = envelope(200, "ok");
        } else if (path.endsWith("/chatApi/sendMessage") && myFriends.containsKey(params.get("fuid"))) {
            long now = System.currentTimeMillis() / 1000;
            messages.add(new String[]{uid, params.get("fuid"), params.get("body")});
            Map<String, Object> friend = myFriends.get(params.get("fuid"));
            if (((Number) friend.get("isNew")).longValue() == 0) {
                friend.put("isNew", now);
            }
            friend.put("updateTime", ++stamp);
            answer = envelope(200, now);
        } else if (path.endsWith("/snsRandomApi/activityStatusV2")) {
            answer = envelope(200, activityStatus);
        } else if (path.endsWith("/snsRandomApi/enterActivity")) {
            Map<String, Object> joined = new LinkedHashMap<>();
            joined.put("ifJoin", activityStatus > 0);
            if (activityStatus > 0) {
                datingStatus.put(uid, 0);
            }
            answer = envelope(200, joined);
        } else if (path.endsWith("/snsRandomApi/matchStatus")) {
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("status", datingStatus(uid));
            status.put("ttl", 0);
            answer = envelope(200, status);
        } else if (path.endsWith("/snsRandomApi/cancelActivity")) {
            datingStatus.put(uid, 2);
            answer = envelope(200, true);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, gson.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange exchange, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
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
