/*
 * Stand-in for the IM kit (the SDK can't be had): opens the kit's conversation screen by its
 * intent, fills the kit's group cache (RongUserInfoManager), answers the connection state from
 * the IM client, and sends messages: a sent message is kept in the sender's history (and, for a
 * private conversation, the receiver's) on the IM server. Media is read from its local Uri; a GIF
 * over GIF_SIZE_LIMIT bytes fails with RC_GIF_MSG_SIZE_LIMIT_EXCEED (34003). Send results
 * (attached, success, error) are posted to the main looper, so they arrive after the send call
 * returns.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;

import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;

public class RongIM {

    public static final long GIF_SIZE_LIMIT = 2 * 1024 * 1024;

    private static class SingleTonHolder {
        static final RongIM INSTANCE = new RongIM();
    }

    public static RongIM getInstance() {
        return SingleTonHolder.INSTANCE;
    }

    /** The conversation screen, by the intent rong://<package>/conversation/<type>?targetId=..&title=.. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.name().toLowerCase())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /** Hands a group to the kit's cache, which its screens read. */
    public void refreshGroupInfoCache(Group group) {
        RongUserInfoManager.getInstance().setGroupInfo(group);
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        send(Message.obtain(targetId, type, content), callback);
    }

    public void sendMediaMessage(Message message, String pushContent, String pushData,
                                 IRongCallback.ISendMediaMessageCallback callback) {
        Uri localUri = message.getContent() instanceof GIFMessage ? ((GIFMessage) message.getContent()).getLocalUri()
                : message.getContent() instanceof ImageMessage ? ((ImageMessage) message.getContent()).getLocalUri() : null;
        File file = localUri == null || localUri.getPath() == null ? null : new File(localUri.getPath());
        if (file == null || !file.isFile()) {
            fail(message, RongIMClient.ErrorCode.UNKNOWN, callback);
            return;
        }
        if (message.getContent() instanceof GIFMessage) {
            ((GIFMessage) message.getContent()).setGifDataSize(file.length());
            if (file.length() > GIF_SIZE_LIMIT) {
                fail(message, RongIMClient.ErrorCode.RC_GIF_MSG_SIZE_LIMIT_EXCEED, callback);
                return;
            }
        }
        send(message, callback);
    }

    private static void post(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }

    private static void fail(Message message, RongIMClient.ErrorCode code, IRongCallback.ISendMessageCallback callback) {
        message.setSentStatus(Message.SentStatus.FAILED);
        if (callback != null) {
            post(() -> callback.onError(message, code));
        }
    }

    private void send(Message message, IRongCallback.ISendMessageCallback callback) {
        String me = RongIMClient.getInstance().getCurrentUserId();
        message.setSenderUserId(me);
        if (callback != null) {
            post(() -> callback.onAttached(message));
        }
        if (getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            fail(message, RongIMClient.ErrorCode.RC_NET_UNAVAILABLE, callback);
            return;
        }
        message.setSentTime(System.currentTimeMillis());
        message.setSentStatus(Message.SentStatus.SENT);
        String json = new String(message.getContent().encode(), StandardCharsets.UTF_8);
        RongIMClient.store(me, message.getConversationType(), message.getTargetId(), me, message.getObjectName(),
                json, message.getSentTime());
        if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
            RongIMClient.store(message.getTargetId(), Conversation.ConversationType.PRIVATE, me, me,
                    message.getObjectName(), json, message.getSentTime());
        }
        if (callback != null) {
            post(() -> callback.onSuccess(message));
        }
    }
}
