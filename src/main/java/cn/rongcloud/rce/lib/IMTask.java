/*
 * Connects the task system to the IM client. On init it registers the custom message types and
 * installs one receive listener and one connection listener, which fan out to routers and
 * observers held in copy-on-write lists. On login success it initialises the IM client with the
 * app key from the synced feature config, then connects on the UI thread with the login token. A
 * CONNECTED status reports the current user id to every task through the dispatcher, and logout
 * signs the IM client out.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;

import cn.rongcloud.common.log.RongLog;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;
import cn.rongcloud.rce.lib.message.LoginLockMessage;
import cn.rongcloud.rce.lib.message.RCEDeviceMonitorMessage;
import cn.rongcloud.rce.lib.message.RCEMultiClientMessage;
import cn.rongcloud.rce.lib.message.UpdateStatusMessage;
import cn.rongcloud.rce.lib.message.UserTypeChangedMessage;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * IM 连接与消息接收：登录成功后连接 IM，把连接状态和收到的每条消息分发给所有观察者和路由
 */
public class IMTask extends ITask {

    /**
     * Return true when the router has handled the message. The receive listener ORs the results of
     * all routers, so one true marks the message handled.
     */
    public interface ReceiveMessageRouter {
        boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    public interface ConnectStateObserver {
        void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus);
    }

    /**
     * Both lists are iterated inside callbacks while callers may add or remove entries.
     * Copy-on-write iteration works on a snapshot, so a change made during a dispatch takes effect
     * from the next message or status.
     */
    private final List<ReceiveMessageRouter> routers = new CopyOnWriteArrayList<>();
    private final List<ConnectStateObserver> connectStateObservers = new CopyOnWriteArrayList<>();

    private IMTask() {
    }

    private static class SingleTonHolder {
        private static final IMTask sIns = new IMTask();
    }

    public static IMTask getInstance() {
        return SingleTonHolder.sIns;
    }

    @Override
    public void onInit(Context context, TaskDispatcher taskDispatcher) {
        // The base call stores the context and dispatcher that the listeners below and
        // onLoginSuccess read later.
        super.onInit(context, taskDispatcher);
        // 新的 Application：之前注册的路由与观察者属于旧的实例
        routers.clear();
        connectStateObservers.clear();
        // Registers the app's own message content classes with the IM client, one class per call.
        RongIMClient.registerMessageType(UpdateStatusMessage.class);
        RongIMClient.registerMessageType(LoginLockMessage.class);
        RongIMClient.registerMessageType(RCEMultiClientMessage.class);
        RongIMClient.registerMessageType(RCEDeviceMonitorMessage.class);
        RongIMClient.registerMessageType(UserTypeChangedMessage.class);
        RongIMClient.registerMessageType(GroupNoticeMessage.class);
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageWrapperListener() {
            @Override
            public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
                // Every router sees every message, even after one returns true, because |= does
                // not short-circuit; for example, results false, true, false give true.
                boolean handled = false;
                for (ReceiveMessageRouter router : routers) {
                    handled |= router.onReceived(message, left, hasPackage, offline);
                }
                return handled;
            }
        });
        RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(final ConnectionStatus status) {
                RongLog.i(TAG, "connection status: " + status);
                // connectSuccess runs synchronously on the listener's thread, so tasks see the
                // user id before observers run. Observers are told on the UI thread for every
                // status, including CONNECTED.
                if (status == ConnectionStatus.CONNECTED) {
                    IMTask.this.taskDispatcher.connectSuccess(RongIMClient.getInstance().getCurrentUserId());
                }
                IMTask.this.taskDispatcher.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        for (ConnectStateObserver observer : connectStateObservers) {
                            observer.onChanged(status);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onLoginSuccess(final String lastToken, StaffInfo myInfo) {
        // getRongIMInfo never returns null, but its app key is null when the feature config has
        // not been synced.
        RongIMClient.init(context, FeatureConfigManager.getInstance().getRongIMInfo().getAppKey());
        // 登录成功先分发给所有 Task，再在 UI 线程连接
        taskDispatcher.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // The connect result is only logged. Tasks learn of a successful connection
                // through the CONNECTED status in the listener set in onInit.
                RongIMClient.connect(lastToken, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onSuccess(String userId) {
                        RongLog.i(TAG, "connect success: " + userId);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        RongLog.e(TAG, "connect failed: " + errorCode);
                    }
                });
            }
        });
    }

    @Override
    public void onLogout() {
        RongIMClient.getInstance().logout();
    }

    /**
     * IM 界面相关的入口
     */
    public static class IMKitApi {

        /**
         * Opens the IM kit's conversation screen for the given conversation type, target and
         * title.
         */
        public static void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
            RongIM.getInstance().startConversation(context, type, targetId, title);
        }
    }

    /**
     * Routers keep insertion order and duplicates are allowed. A router added twice sees each
     * message twice, and remove drops only its first occurrence.
     */
    public void addReceiveMessageRouter(ReceiveMessageRouter router) {
        routers.add(router);
    }

    public void removeReceiveMessageRouter(ReceiveMessageRouter router) {
        routers.remove(router);
    }

    public void addConnectStateObserver(ConnectStateObserver observer) {
        connectStateObservers.add(observer);
    }

    public void removeConnectStateObserver(ConnectStateObserver observer) {
        connectStateObservers.remove(observer);
    }
}
