/*
 * Stand-in for the IM SDK's client (the SDK can't be had), kept in memory: the app key, the
 * registered content types, the connection and the current user.
 *
 * Push receiving is kept per device and user: getPushReceiveStatus answers RC_PUSHSETTING_NOT_SET until it
 * was set, and RC_PUSHSETTING_CONFIG_NOT_OPEN while the app's IM config has push settings off
 * (setPushSettingOpen, the IM server's app config).
 *
 * It also plays the IM server, in two plain static entries:
 * - issueToken(appKey, userId) makes the token an app server hands to a user at login; connect()
 *   accepts only such a token for the app key given to init(), and makes its user the current one.
 * - deliver(type, targetId, senderUserId, objectName, json, sentTime) delivers an incoming message
 *   to the connected client: the JSON becomes an instance of the type registered for the object
 *   name (an unregistered name stays UnknownMessage) and goes to the receive listener.
 */
package io.rong.imlib;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

public class RongIMClient {

    public enum ErrorCode {
        UNKNOWN(-1),
        RC_NET_UNAVAILABLE(30002),
        RC_CONN_TOKEN_INCORRECT(31004),
        RC_CONN_APP_KEY_NOT_SET(31002),
        RC_GIF_MSG_SIZE_LIMIT_EXCEED(34003),
        RC_PUSHSETTING_CONFIG_NOT_OPEN(34036),
        RC_PUSHSETTING_NOT_SET(34037);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, CONNECTING, UNCONNECTED, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT,
            TOKEN_INCORRECT, SIGN_OUT
        }

        void onChanged(ConnectionStatus status);
    }

    public static abstract class OnReceiveMessageWrapperListener {
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode code);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    private static final Map<String, Class<? extends MessageContent>> MESSAGE_TYPES = new ConcurrentHashMap<>();
    /** IM server: each user's messages, as that user sees them. */
    private static final Map<String, List<Message>> HISTORY = new ConcurrentHashMap<>();

    static {
        // the SDK's own content types
        registerMessageType(TextMessage.class);
        registerMessageType(ImageMessage.class);
        registerMessageType(GIFMessage.class);
        registerMessageType(RichContentMessage.class);
    }

    private static volatile ConnectionStatusListener connectionStatusListener;
    private static volatile OnReceiveMessageWrapperListener receiveMessageListener;
    private static volatile String appKey;
    private static volatile String deviceId;

    private static volatile boolean pushSettingOpen = true;
    private final Map<String, Boolean> pushReceiveStatus = new ConcurrentHashMap<>();
    private volatile String currentUserId;
    private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;

    private static class SingleTonHolder {
        static final RongIMClient INSTANCE = new RongIMClient();
    }

    public static RongIMClient getInstance() {
        return SingleTonHolder.INSTANCE;
    }

    public static void init(Context context, String key) {
        appKey = key;
        deviceId = DeviceUtils.getDeviceId(context);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        MESSAGE_TYPES.put(MessageContent.objectNameOf(type), type);
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        receiveMessageListener = listener;
    }

    public static void connect(String token, ConnectCallback callback) {
        RongIMClient client = getInstance();
        String userId = token == null ? null : token.substring(0, Math.max(token.lastIndexOf('@'), 0));
        if (appKey == null) {
            callback.onError(ErrorCode.RC_CONN_APP_KEY_NOT_SET);
            return;
        }
        if (userId == null || userId.isEmpty() || !token.equals(issueToken(appKey, userId))) {
            client.setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            callback.onError(ErrorCode.RC_CONN_TOKEN_INCORRECT);
            return;
        }
        client.currentUserId = userId;
        client.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        callback.onSuccess(userId);
    }

    public void logout() {
        currentUserId = null;
        setStatus(ConnectionStatusListener.ConnectionStatus.SIGN_OUT);
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        ConnectionStatusListener listener = connectionStatusListener;
        if (listener != null) {
            listener.onChanged(newStatus);
        }
    }

    /** IM server: whether the app's IM config lets clients set push receiving. */
    public static void setPushSettingOpen(boolean open) {
        pushSettingOpen = open;
    }

    public void getPushReceiveStatus(ResultCallback<Boolean> callback) {
        Boolean status = currentUserId == null ? null : pushReceiveStatus.get(deviceId + "/" + currentUserId);
        if (!pushSettingOpen) {
            callback.onError(ErrorCode.RC_PUSHSETTING_CONFIG_NOT_OPEN);
        } else if (status == null) {
            callback.onError(ErrorCode.RC_PUSHSETTING_NOT_SET);
        } else {
            callback.onSuccess(status);
        }
    }

    public void setPushReceiveStatus(boolean receive, OperationCallback callback) {
        if (!pushSettingOpen) {
            callback.onError(ErrorCode.RC_PUSHSETTING_CONFIG_NOT_OPEN);
        } else if (currentUserId == null) {
            callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
        } else {
            pushReceiveStatus.put(deviceId + "/" + currentUserId, receive);
            callback.onSuccess();
        }
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /** IM server: keeps a message in a user's history; targetId is the conversation as that user sees it. */
    public static void store(String userId, Conversation.ConversationType type, String targetId, String senderUserId,
                             String objectName, String json, long sentTime) {
        store(userId, serverMessage(type, targetId, senderUserId, objectName, json, sentTime, Message.SentStatus.SENT));
    }

    /** IM server: a message from its object name and JSON, as the type registered for that name. */
    private static Message serverMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                         String objectName, String json, long sentTime, Message.SentStatus status) {
        Class<? extends MessageContent> contentType = MESSAGE_TYPES.get(objectName);
        Message message = Message.obtain(targetId, type, contentType == null ? new UnknownMessage(json)
                : MessageContent.decode(contentType, json.getBytes(StandardCharsets.UTF_8)));
        message.setObjectName(objectName);
        message.setSenderUserId(senderUserId);
        message.setSentStatus(status);
        message.setSentTime(sentTime);
        return message;
    }

    /** IM server: a user's messages, oldest first. */
    public static List<Message> getHistory(String userId) {
        return new ArrayList<>(HISTORY.getOrDefault(userId, new ArrayList<Message>()));
    }

    static void store(String userId, Message message) {
        HISTORY.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(message);
    }

    /** The current user's conversations of the given types, newest first, on the calling thread. */
    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        if (currentUserId == null) {
            callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        List<Conversation.ConversationType> wanted = Arrays.asList(types);
        Map<String, Conversation> latest = new LinkedHashMap<>();
        for (Message message : HISTORY.getOrDefault(currentUserId, new ArrayList<Message>())) {
            if (!wanted.contains(message.getConversationType())) {
                continue;
            }
            String key = message.getConversationType() + "/" + message.getTargetId();
            Conversation known = latest.get(key);
            if (known == null || known.getSentTime() <= message.getSentTime()) {
                latest.put(key, Conversation.obtain(message.getConversationType(), message.getTargetId(),
                        message.getObjectName(), message.getSentTime()));
            }
        }
        List<Conversation> conversations = new ArrayList<>(latest.values());
        Collections.sort(conversations, (a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        callback.onSuccess(conversations);
    }

    /** IM server: the token for a user of an app, userId@HMAC-SHA256(appKey, userId). */
    public static String issueToken(String key, String userId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(userId.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return userId + "@" + hex;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * IM server: delivers a message to the connected client. Returns false when no user is
     * connected, and the message is dropped.
     */
    public static boolean deliver(Conversation.ConversationType type, String targetId, String senderUserId,
                                  String objectName, String json, long sentTime) {
        RongIMClient client = getInstance();
        if (client.status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            return false;
        }
        Message message = serverMessage(type, targetId, senderUserId, objectName, json, sentTime, Message.SentStatus.RECEIVED);
        message.setReceivedTime(System.currentTimeMillis());
        store(client.currentUserId, message);
        OnReceiveMessageWrapperListener listener = receiveMessageListener;
        if (listener != null) {
            listener.onReceived(message, 0, false, false);
        }
        return true;
    }
}
