/*
 * Stand-in for the app server (the real one can't be had): a small HTTP server on the JDK's
 * com.sun.net.httpserver with Gson, answering the endpoints the app's tasks call under /api, with
 * state loaded from seed.json beside this file (its messages go to the IM stand-in's server side
 * at start). Replies are {"code": .., "result": ..}; code 10000
 * is success, the others match cn.rongcloud.rce.lib.RceErrorCode.
 *
 * Run it alone with `java appserver.AppServer [port]`; tests start it in-process with start(0).
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class AppServer {

    public static final int SUCCESS = 10000;
    public static final int PARAMETER_ERROR = 10001;
    public static final int NOT_LOGIN = 10002;
    public static final int USER_NOT_FOUND = 10101;
    public static final int PASSWORD_ERROR = 10102;
    public static final int PASSWORD_FORMAT_ERROR = 10103;
    public static final int SEND_CODE_OVER_FREQUENCY = 10104;
    public static final int VERIFY_CODE_ERROR = 10105;
    public static final int USER_ALREADY_EXISTS = 10106;
    public static final int MULTI_CLIENT_OFFLINE = 10201;
    public static final int SETTING_NOT_SET = 11000;
    public static final int NOT_FOUND = 404;

    /** An endpoint's refusal, sent as the reply's code. */
    public static class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code) {
            super("code " + code);
            this.code = code;
        }
    }

    /** One request: the path's groups, the JSON body and the caller's session. */
    public static class Request {
        public final Matcher path;
        public final JsonObject body;
        public final HttpExchange exchange;

        Request(Matcher path, JsonObject body, HttpExchange exchange) {
            this.path = path;
            this.body = body;
            this.exchange = exchange;
        }
    }

    interface Handler {
        Object handle(Request request);
    }

    private final Gson gson = new Gson();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();
    final JsonObject seed;
    final KeyPair keyPair;
    final Accounts accounts;

    private AppServer(int port, String seedPath) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        storeSeedMessages();
        route("GET", "/configuration/all", this::configuration);
        accounts = new Accounts(this);
        accounts.routes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api", this::serve);
        server.start();
    }

    /** Starts on the given port (0: a free one) with stubs/appserver/seed.json, or the file in -Dappserver.seed. */
    public static AppServer start(int port) throws IOException {
        return new AppServer(port, System.getProperty("appserver.seed", "stubs/appserver/seed.json"));
    }

    public static void main(String[] args) throws IOException {
        AppServer appServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("app server at " + appServer.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    /** "METHOD path" of every request served, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The last SMS code sent to a phone (no SMS can be sent here), or null. */
    public synchronized String sentCode(String phone) {
        return accounts.sentCode(phone);
    }

    /** A user's multi-client setting (pc_lock_screen, mobile_notify), or null while never set. */
    public synchronized String setting(String userId, String name) {
        return accounts.setting(userId, name);
    }

    /** A user's status on a platform (Login_Status_PC ...): online, offline, or null. */
    public synchronized String status(String userId, String title) {
        return accounts.status(userId, title);
    }

    /** The ids a user subscribed to. */
    public synchronized Set<String> subscribedBy(String userId) {
        return new HashSet<>(accounts.subscribedBy(userId));
    }

    public void stop() {
        server.stop(0);
    }

    void route(String method, String pathPattern, Handler handler) {
        routes.put(method + " " + pathPattern, handler);
    }

    /** The seed's messages go to the IM server's history of each user they reach. */
    private void storeSeedMessages() {
        for (JsonElement element : seed.getAsJsonArray("messages")) {
            JsonObject m = element.getAsJsonObject();
            String from = m.get("from").getAsString();
            String to = m.get("to").getAsString();
            String name = m.get("object_name").getAsString();
            String content = m.get("content").toString();
            long time = m.get("time").getAsLong();
            if ("PRIVATE".equals(m.get("type").getAsString())) {
                RongIMClient.store(to, Conversation.ConversationType.PRIVATE, from, from, name, content, time);
                RongIMClient.store(from, Conversation.ConversationType.PRIVATE, to, from, name, content, time);
                continue;
            }
            for (JsonElement group : seed.getAsJsonArray("groups")) {
                if (group.getAsJsonObject().get("id").getAsString().equals(to)) {
                    for (JsonElement member : group.getAsJsonObject().getAsJsonArray("members")) {
                        RongIMClient.store(member.getAsString(), Conversation.ConversationType.GROUP, to, from, name, content, time);
                    }
                }
            }
        }
    }

    private Object configuration(Request request) {
        JsonObject config = seed.getAsJsonObject("config");
        JsonObject result = new JsonObject();
        result.addProperty("public_key", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
        JsonObject rongIm = new JsonObject();
        rongIm.addProperty("app_key", config.get("app_key").getAsString());
        result.add("rong_im", rongIm);
        result.add("password", config.get("password"));
        result.add("features", config.get("features"));
        result.add("file_transfer_robot_id", config.get("file_transfer_robot_id"));
        return result;
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api".length());
        requests.add(exchange.getRequestMethod() + " " + path);
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            JsonObject body = readBody(exchange);
            Object result = dispatch(exchange.getRequestMethod(), path, body, exchange);
            reply.put("code", SUCCESS);
            reply.put("result", result);
        } catch (ApiError e) {
            reply.put("code", e.code);
        } catch (RuntimeException e) {
            reply.put("code", PARAMETER_ERROR);
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(String method, String path, JsonObject body, HttpExchange exchange) {
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            String[] key = route.getKey().split(" ", 2);
            Matcher matcher = Pattern.compile(key[1]).matcher(path);
            if (key[0].equals(method) && matcher.matches()) {
                return route.getValue().handle(new Request(matcher, body, exchange));
            }
        }
        throw new ApiError(NOT_FOUND);
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
    }
}
