/*
 * Part of the app-server stand-in (see AppServer): accounts and what hangs on them, with real
 * state: users and passwords from the seed, sessions (a cookie), login statuses per platform,
 * SMS codes (printed, and readable through sentCode, as no SMS can be sent), multi-client
 * settings and presence subscriptions. A login, logout or kick-off publishes the user's new status
 * as an RCE:PresenceNtfy message to the IM stand-in's connected client, when that client is the
 * user or one of his subscribers.
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

class Accounts {

    private static final long CODE_INTERVAL_MS = 60 * 1000;
    private static final String SESSION_COOKIE = "rce_session";

    private static class Session {
        final String userId;
        final String platform;
        final String deviceId;

        Session(String userId, String platform, String deviceId) {
            this.userId = userId;
            this.platform = platform;
            this.deviceId = deviceId;
        }
    }

    private static class Code {
        final String code;
        final long sentAt;

        Code(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    private final AppServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** user id -> devices it logged in from, for login_refresh */
    private final Map<String, Set<String>> devices = new HashMap<>();
    /** user id -> title -> status entity */
    private final Map<String, Map<String, JsonObject>> statuses = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    /** verify token -> phone */
    private final Map<String, String> verifyTokens = new HashMap<>();
    /** user id -> multi-client setting name -> value */
    private final Map<String, Map<String, String>> settings = new HashMap<>();
    /** user id -> ids it subscribed to */
    private final Map<String, Set<String>> subscriptions = new HashMap<>();

    Accounts(AppServer server) {
        this.server = server;
        for (JsonElement user : server.seed.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("id").getAsString(), user.getAsJsonObject().deepCopy());
        }
        if (server.seed.has("clients")) {
            for (JsonElement client : server.seed.getAsJsonArray("clients")) {
                JsonObject c = client.getAsJsonObject();
                setStatus(c.get("user").getAsString(), c.get("title").getAsString(), c.get("value").getAsString());
            }
        }
    }

    void routes() {
        for (String prefix : new String[]{"", "security_"}) {
            final boolean secure = !prefix.isEmpty();
            server.route("POST", "/user/" + prefix + "login", r -> login(r, secure));
            server.route("POST", "/user/" + prefix + "verify_password", r -> verifyPassword(r, secure));
            server.route("POST", "/user/" + prefix + "change_password", r -> changePassword(r, secure));
            server.route("POST", "/user/" + prefix + "reset_password", r -> resetPassword(r, secure));
            server.route("POST", "/user/" + prefix + "register", r -> register(r, secure));
        }
        server.route("POST", "/user/login_refresh", this::loginRefresh);
        server.route("POST", "/user/logout", this::logout);
        server.route("POST", "/user/refresh_token", r -> token(session(r).userId));
        server.route("POST", "/user/resetpwd/send_code/([^/]+)", r -> sendCode(r.path.group(1), true));
        server.route("POST", "/user/register/send_code/([^/]+)", r -> sendCode(r.path.group(1), false));
        server.route("POST", "/user/verify_code/([^/]+)/([^/]+)", this::verifyCode);
        server.route("GET", "/misc/version", r -> object("version", "1.0.0"));
        server.route("POST", "/user/refresh_third_auth", r -> object("third_auth_info", thirdAuthInfo(session(r).userId)));
        server.route("GET", "/staff/list", this::staffList);
        server.route("GET", "/staff/([^/]+)", r -> {
            session(r);
            JsonObject user = users.get(r.path.group(1));
            if (user == null) {
                throw new AppServer.ApiError(AppServer.USER_NOT_FOUND);
            }
            return staffInfo(user);
        });
        server.route("GET", "/group/([^/]+)", this::groupInfo);
        server.route("POST", "/presence/subscribe", this::subscribe);
        server.route("POST", "/presence/unsubscribe", this::unsubscribe);
        server.route("GET", "/usetting/multiclient/", this::multiClientSettings);
        server.route("PUT", "/usetting/multiclient/mobile_notify", r -> setting(r, "mobile_notify", r.body.get("value").getAsString()));
        server.route("POST", "/user/multi_client/lock_screen", r -> lockScreen(r, "true"));
        server.route("POST", "/user/multi_client/unlock_screen", r -> lockScreen(r, "false"));
        server.route("POST", "/user/multi_client/kick_off", this::kickOff);
    }

    /** The last SMS code sent to a phone, or null. */
    String sentCode(String phone) {
        Code code = codes.get(phone);
        return code == null ? null : code.code;
    }

    /** A user's multi-client setting, or null while never set. */
    String setting(String userId, String name) {
        Map<String, String> values = settings.get(userId);
        return values == null ? null : values.get(name);
    }

    /** A user's status on one platform title, or null. */
    String status(String userId, String title) {
        Map<String, JsonObject> byTitle = statuses.get(userId);
        return byTitle == null || !byTitle.containsKey(title) ? null : byTitle.get(title).get("value").getAsString();
    }

    Set<String> subscribedBy(String userId) {
        return subscriptions.getOrDefault(userId, new HashSet<>());
    }

    private static JsonObject object(String name, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(name, value);
        return object;
    }

    private Session session(AppServer.Request request) {
        String cookies = request.exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith(SESSION_COOKIE + "=") && sessions.containsKey(cookie.substring(SESSION_COOKIE.length() + 1))) {
                    return sessions.get(cookie.substring(SESSION_COOKIE.length() + 1));
                }
            }
        }
        throw new AppServer.ApiError(AppServer.NOT_LOGIN);
    }

    private JsonObject findUser(String account) {
        for (JsonObject user : users.values()) {
            if (user.get("id").getAsString().equals(account) || user.get("mobile").getAsString().equals(account)) {
                return user;
            }
        }
        throw new AppServer.ApiError(AppServer.USER_NOT_FOUND);
    }

    private String password(AppServer.Request request, String name, boolean secure) {
        String value = request.body.get(name).getAsString();
        if (!secure) {
            return value;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, server.keyPair.getPrivate());
            return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AppServer.ApiError(AppServer.PARAMETER_ERROR);
        }
    }

    private void checkPasswordRules(String password) {
        JsonObject rules = server.seed.getAsJsonObject("config").getAsJsonObject("password");
        boolean ok = password.length() >= rules.get("min_length").getAsInt()
                && password.length() <= rules.get("max_length").getAsInt()
                && (rules.get("number").getAsInt() != 1 || password.matches(".*[0-9].*"))
                && (rules.get("word").getAsInt() != 1 || password.matches(".*[A-Za-z].*"))
                && (rules.get("symbol").getAsInt() != 1 || password.matches(".*[^A-Za-z0-9].*"));
        if (!ok) {
            throw new AppServer.ApiError(AppServer.PASSWORD_FORMAT_ERROR);
        }
    }

    private static String title(String platform) {
        if ("PC".equalsIgnoreCase(platform)) {
            return "Login_Status_PC";
        }
        return "Web".equalsIgnoreCase(platform) ? "Login_Status_Web" : "Login_Status_Mobile";
    }

    private void setStatus(String userId, String title, String value) {
        JsonObject entity = new JsonObject();
        entity.addProperty("type", 0);
        entity.addProperty("target_id", userId);
        entity.addProperty("title", title);
        entity.addProperty("value", value);
        entity.addProperty("update_dt", System.currentTimeMillis());
        statuses.computeIfAbsent(userId, k -> new LinkedHashMap<>()).put(title, entity);
    }

    private void publishStatus(String userId, String title, String value) {
        setStatus(userId, title, value);
        String connected = RongIMClient.getInstance().getCurrentUserId();
        if (userId.equals(connected) || subscribedBy(connected).contains(userId)) {
            RongIMClient.deliver(Conversation.ConversationType.SYSTEM, "__system__", "__system__", "RCE:PresenceNtfy",
                    statuses.get(userId).get(title).toString(), System.currentTimeMillis());
        }
    }

    private JsonArray statusList(String userId) {
        JsonArray list = new JsonArray();
        for (JsonObject entity : statuses.getOrDefault(userId, new LinkedHashMap<>()).values()) {
            list.add(entity);
        }
        return list;
    }

    private JsonObject token(String userId) {
        return object("token", RongIMClient.issueToken(server.seed.getAsJsonObject("config").get("app_key").getAsString(), userId));
    }

    private String thirdAuthInfo(String userId) {
        JsonObject user = users.get(userId);
        if (!user.has("third_auth")) {
            return null;
        }
        JsonObject info = user.getAsJsonObject("third_auth").deepCopy();
        info.addProperty("expire_time", System.currentTimeMillis() + 3600 * 1000);
        return info.toString();
    }

    private JsonObject staffInfo(JsonObject user) {
        JsonObject staff = new JsonObject();
        for (String field : new String[]{"id", "name", "portrait_url", "mobile", "code", "user_type"}) {
            staff.add(field, user.get(field));
        }
        return staff;
    }

    private JsonObject startSession(AppServer.Request request, JsonObject user) {
        JsonObject agent = request.body.getAsJsonObject("agent");
        String platform = agent.get("platform").getAsString();
        String deviceId = agent.get("device_id").getAsString();
        String userId = user.get("id").getAsString();
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, new Session(userId, platform, deviceId));
        devices.computeIfAbsent(userId, k -> new HashSet<>()).add(deviceId);
        request.exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + sessionId + "; Path=/");
        publishStatus(userId, title(platform), request.body.has("status") ? request.body.get("status").getAsString() : "online");
        JsonObject info = token(userId);
        info.add("staff_info", staffInfo(user));
        info.add("user_type", user.get("user_type"));
        info.add("pwd_security", server.seed.getAsJsonObject("config").get("password_security_level"));
        info.addProperty("mobile_access", true);
        info.add("login_status", statusList(userId));
        info.addProperty("third_auth_info", thirdAuthInfo(userId));
        return info;
    }

    private Object login(AppServer.Request request, boolean secure) {
        JsonObject user = findUser(request.body.get("username").getAsString());
        if (!user.get("password").getAsString().equals(password(request, "password", secure))) {
            throw new AppServer.ApiError(AppServer.PASSWORD_ERROR);
        }
        return startSession(request, user);
    }

    private Object loginRefresh(AppServer.Request request) {
        JsonObject user = findUser(request.body.get("username").getAsString());
        String deviceId = request.body.getAsJsonObject("agent").get("device_id").getAsString();
        if (!devices.getOrDefault(user.get("id").getAsString(), new HashSet<>()).contains(deviceId)) {
            throw new AppServer.ApiError(AppServer.NOT_LOGIN);
        }
        return startSession(request, user);
    }

    private Object logout(AppServer.Request request) {
        Session session = session(request);
        sessions.values().remove(session);
        devices.getOrDefault(session.userId, new HashSet<>()).remove(session.deviceId);
        publishStatus(session.userId, title(session.platform), "offline");
        return null;
    }

    private Object verifyPassword(AppServer.Request request, boolean secure) {
        JsonObject user = users.get(session(request).userId);
        if (!user.get("password").getAsString().equals(password(request, "password", secure))) {
            throw new AppServer.ApiError(AppServer.PASSWORD_ERROR);
        }
        return true;
    }

    private Object changePassword(AppServer.Request request, boolean secure) {
        JsonObject user = users.get(session(request).userId);
        if (!user.get("password").getAsString().equals(password(request, "old_password", secure))) {
            throw new AppServer.ApiError(AppServer.PASSWORD_ERROR);
        }
        String newPassword = password(request, "new_password", secure);
        checkPasswordRules(newPassword);
        user.addProperty("password", newPassword);
        return null;
    }

    private Object sendCode(String phone, boolean forReset) {
        boolean exists = users.values().stream().anyMatch(u -> u.get("mobile").getAsString().equals(phone));
        if (forReset && !exists) {
            throw new AppServer.ApiError(AppServer.USER_NOT_FOUND);
        }
        if (!forReset && exists) {
            throw new AppServer.ApiError(AppServer.USER_ALREADY_EXISTS);
        }
        Code last = codes.get(phone);
        long now = System.currentTimeMillis();
        if (last != null && now - last.sentAt < CODE_INTERVAL_MS) {
            throw new AppServer.ApiError(AppServer.SEND_CODE_OVER_FREQUENCY);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new Code(code, now));
        System.out.println("SMS to " + phone + ": " + code);
        return new JsonObject();
    }

    private Object verifyCode(AppServer.Request request) {
        String phone = request.path.group(1);
        Code code = codes.get(phone);
        if (code == null || !code.code.equals(request.path.group(2))) {
            throw new AppServer.ApiError(AppServer.VERIFY_CODE_ERROR);
        }
        String verifyToken = UUID.randomUUID().toString();
        verifyTokens.put(verifyToken, phone);
        return object("code", verifyToken);
    }

    private String takeVerifyToken(AppServer.Request request, String phone) {
        String token = request.body.get("verify_token").getAsString();
        if (!phone.equals(verifyTokens.get(token))) {
            throw new AppServer.ApiError(AppServer.VERIFY_CODE_ERROR);
        }
        return token;
    }

    private Object resetPassword(AppServer.Request request, boolean secure) {
        String phone = request.body.get("user_name").getAsString();
        JsonObject user = findUser(phone);
        String token = takeVerifyToken(request, phone);
        String newPassword = password(request, "new_password", secure);
        checkPasswordRules(newPassword);
        verifyTokens.remove(token);
        user.addProperty("password", newPassword);
        return null;
    }

    private Object register(AppServer.Request request, boolean secure) {
        String phone = request.body.get("tel").getAsString();
        String token = takeVerifyToken(request, phone);
        String password = password(request, "password", secure);
        checkPasswordRules(password);
        verifyTokens.remove(token);
        String userId = "v" + (users.size() + 1);
        JsonObject user = new JsonObject();
        user.addProperty("id", userId);
        user.addProperty("name", request.body.get("name").getAsString());
        user.addProperty("mobile", phone);
        user.addProperty("password", password);
        user.addProperty("code", "");
        user.addProperty("portrait_url", "");
        user.addProperty("user_type", "VISITOR");
        users.put(userId, user);
        return object("user_id", userId);
    }

    private Object staffList(AppServer.Request request) {
        session(request);
        JsonArray list = new JsonArray();
        for (JsonObject user : users.values()) {
            list.add(staffInfo(user));
        }
        return list;
    }

    private Object groupInfo(AppServer.Request request) {
        session(request);
        for (JsonElement element : server.seed.getAsJsonArray("groups")) {
            JsonObject group = element.getAsJsonObject();
            if (group.get("id").getAsString().equals(request.path.group(1))) {
                JsonObject info = object("id", group.get("id").getAsString());
                info.add("name", group.get("name"));
                info.add("portrait_url", group.get("portrait_url"));
                return info;
            }
        }
        throw new AppServer.ApiError(AppServer.NOT_FOUND);
    }

    private Object subscribe(AppServer.Request request) {
        Session session = session(request);
        JsonArray datas = new JsonArray();
        for (JsonElement target : request.body.getAsJsonArray("target_ids")) {
            subscriptions.computeIfAbsent(session.userId, k -> new HashSet<>()).add(target.getAsString());
            for (JsonElement title : request.body.getAsJsonArray("titles")) {
                Map<String, JsonObject> byTitle = statuses.getOrDefault(target.getAsString(), new HashMap<>());
                if (byTitle.containsKey(title.getAsString())) {
                    datas.add(byTitle.get(title.getAsString()));
                }
            }
        }
        JsonObject result = new JsonObject();
        if (request.body.get("fetch_data").getAsBoolean()) {
            result.add("datas", datas);
        }
        return result;
    }

    private Object unsubscribe(AppServer.Request request) {
        Session session = session(request);
        for (JsonElement target : request.body.getAsJsonArray("target_ids")) {
            subscriptions.getOrDefault(session.userId, new HashSet<>()).remove(target.getAsString());
        }
        return null;
    }

    private Object multiClientSettings(AppServer.Request request) {
        Map<String, String> values = settings.get(session(request).userId);
        if (values == null || !values.containsKey("pc_lock_screen")) {
            throw new AppServer.ApiError(AppServer.SETTING_NOT_SET);
        }
        JsonObject result = new JsonObject();
        result.addProperty("scope", "multiclient");
        JsonArray data = new JsonArray();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            JsonObject item = object("name", entry.getKey());
            item.addProperty("value", entry.getValue());
            data.add(item);
        }
        result.add("data", data);
        return result;
    }

    private Object setting(AppServer.Request request, String name, String value) {
        settings.computeIfAbsent(session(request).userId, k -> new LinkedHashMap<>()).put(name, value);
        return null;
    }

    /** Logs the user's Web (0) or PC (1) client out. */
    private Object kickOff(AppServer.Request request) {
        String title = request.body.get("platform").getAsInt() == 0 ? "Login_Status_Web" : "Login_Status_PC";
        Session session = session(request);
        if (!"online".equals(status(session.userId, title))) {
            throw new AppServer.ApiError(AppServer.MULTI_CLIENT_OFFLINE);
        }
        publishStatus(session.userId, title, "offline");
        return null;
    }

    private Object lockScreen(AppServer.Request request, String locked) {
        if (!"online".equals(status(session(request).userId, "Login_Status_PC"))) {
            throw new AppServer.ApiError(AppServer.MULTI_CLIENT_OFFLINE);
        }
        return setting(request, "pc_lock_screen", locked);
    }
}
