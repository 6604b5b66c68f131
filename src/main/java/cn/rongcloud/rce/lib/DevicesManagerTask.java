/*
 * Tracks whether the signed-in user is online on a PC or Web client, keeps a mobile-notify flag,
 * and reacts to multi-client, presence, device-monitor and user-type messages that IMTask routes
 * to it. onInit adds a message router and a connection observer: on CONNECTED the presence list
 * from PresenceTask goes into updateUserLoginState, and each incoming PresenceNotificationMessage
 * goes into updateLoginStatus. Both paths write webIsOnline and currentLoginStatusEntity, then
 * call onLoginStatusChange to tell the registered listeners. It also wraps the HTTP calls for the
 * notify setting and PC lock or unlock, and turns on push receiving once per user on first
 * connect.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.content.SharedPreferences;

import cn.rongcloud.common.log.RongLog;
import cn.rongcloud.common.util.SystemUtil;
import cn.rongcloud.rce.lib.message.PresenceNotificationMessage;
import cn.rongcloud.rce.lib.message.RCEDeviceMonitorMessage;
import cn.rongcloud.rce.lib.message.RCEMultiClientMessage;
import cn.rongcloud.rce.lib.message.UserTypeChangedMessage;
import cn.rongcloud.rce.lib.model.DevicesManagerStatusInfo;
import cn.rongcloud.rce.lib.model.LoginStatusEntity;
import cn.rongcloud.rce.lib.model.PresenceInfo;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import io.rong.imkit.utils.language.LangUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DevicesManagerTask extends ITask {

    public static final String SCOPE = "multiclient";
    public static final String MOBILE_NOTIFY = "mobile_notify";
    public static final String PC_LOCK_SCREEN = "pc_lock_screen";

    /**
     * Name of the SharedPreferences file that holds the per-user "isSettingPush_<userId>" flag
     * read and written in onConnectSuccess.
     */
    public static final String RCE_PUSH_SETTING_SP = "RcePushSettingSp";

    /**
     * Zero until the router handles a UserTypeChangedMessage sent after the last login, then set
     * to the wall-clock time in milliseconds when it was handled.
     */
    public static long receiveUserTypeTime;
    /**
     * 设备管理
     */
    private static final String MULTI_CLIENT = "/usetting/multiclient/";
    /**
     * Resolves to "/usetting/multiclient/mobile_notify", the PUT target of setNotificationStatus.
     */
    private static final String PUT_MOBILE_NOTIFY = MULTI_CLIENT + MOBILE_NOTIFY;
    private static final String LOCK = "/user/multi_client/lock_screen";
    private static final String UNLOCK = "/user/multi_client/unlock_screen";

    /**
     * Only one notify listener is kept, so each call replaces the previous one; updateNotifyStatus
     * calls it.
     */
    public void setNotifyStatusChangeListener(NotifyStatusChangeListener notifyStatusChangeListener) {
        this.notifyStatusChangeListener = notifyStatusChangeListener;
    }

    public boolean webIsOnline() {
        return webIsOnline;
    }

    public void setWebIsOnline(boolean webIsOnline) {
        this.webIsOnline = webIsOnline;
    }

    public boolean isNotification() {
        return isNotification;
    }

    /**
     * Holder class: the instance is created when getInstance first touches this class, and class
     * loading makes that creation happen once.
     */
    private static class SingleTonHolder {

        private static DevicesManagerTask sIns = new DevicesManagerTask();
    }

    public static DevicesManagerTask getInstance() {
        return SingleTonHolder.sIns;
    }

    private NotifyStatusChangeListener notifyStatusChangeListener;
    /**
     * Set only through updateNotifyStatus; together with webIsOnline it decides the router's
     * return value.
     */
    private boolean isNotification;
    private boolean webIsOnline;
    /**
     * Set to the entry that made webIsOnline true; getCurrentLoginPlatform and the listeners read
     * its title, or "" when it is null.
     */
    private LoginStatusEntity currentLoginStatusEntity;//缓存当前用户的状态实体
    /**
     * Stays null until addLoginStatusChangeListener or removeLoginStatusChangeListener creates it.
     */
    private List<LoginStatusChangeListener> loginStatusChangeListeners;

    public interface LoginStatusChangeListener {
        /**
         * loginStatus carries webIsOnline, and platformType carries the online title, or "" when
         * no entry is held.
         */
        void onLoginStatusChange(boolean loginStatus, String platformType);
    }

    public interface NotifyStatusChangeListener {

        void onChange(boolean isNotification);
    }

    private DevicesManagerTask() {
    }

    @Override
    public void onInit(final Context context, TaskDispatcher taskDispatcher) {
        super.onInit(context, taskDispatcher);
        // Every message passes through this router, and it returns webIsOnline && isNotification
        // for all of them, including types it does not handle.
        IMTask.getInstance().addReceiveMessageRouter(new IMTask.ReceiveMessageRouter() {
            @Override
            public boolean onReceived(final Message message, int left, boolean hasPackage, boolean offline) {
                MessageContent messageContent = message.getContent();
                if (messageContent instanceof RCEMultiClientMessage) {
                    RCEMultiClientMessage rceMultiClientMessage = (RCEMultiClientMessage) messageContent;
                    // Only REQUEST actions sent after the cache refresh time are acted on; with a
                    // refresh time of 1000 and a sentTime of 900, the message is dropped.
                    if (CacheTask.getInstance().getRefreshTime() < message.getSentTime()
                            && rceMultiClientMessage.getActionType().getValue() == RCEMultiClientMessage.ActionType.REQUEST.getValue()) {

                        EventBus.getDefault().post(rceMultiClientMessage);
                        // The system notification is shown only while the app is in the
                        // background; in the foreground the EventBus post is all that happens.
                        if (SystemUtil.isInBackground(context)) {
                            sendNotification(context, message);
                        }
                    }
                } else if (messageContent instanceof PresenceNotificationMessage) {
                    //平台登录消息
                    PresenceNotificationMessage presenceNotificationMessage = (PresenceNotificationMessage) messageContent;
                    updateLoginStatus(presenceNotificationMessage);
                } else if (messageContent instanceof RCEDeviceMonitorMessage) {
                    RCEDeviceMonitorMessage rceDeviceMonitorMessage = (RCEDeviceMonitorMessage) messageContent;
                    // Messages sent before the last login are ignored, and so are those for
                    // another device id.
                    if (CacheTask.getInstance().getLoginLastTime() < message.getSentTime()) {
                        String currentDeviceId = DeviceUtils.getDeviceId(context);
                        if (rceDeviceMonitorMessage.getDeviceId().equals(currentDeviceId)) {
                            if (rceDeviceMonitorMessage.getActionType().getValue() == RCEDeviceMonitorMessage.ActionType.CLEAR.getValue()) {
                                // The app key is read before the caches are cleared and is then
                                // only logged.
                                String appKey = CacheTask.getInstance().getAppKey();
                                // cleanAppCache builds its paths from the app key and user id in
                                // CacheTask, so it runs before the caches are cleared.
                                cleanAppCache();
                                CacheTask.getInstance().clearAccountCache();
                                CacheTask.getInstance().clearAllCache();
                                CacheTask.getInstance().cleanCurrentLoginRecord();
                                RongLog.e("DeviceMonitor appKey:", appKey);
                            }
                            // Posted for every action type aimed at this device, not only CLEAR.
                            EventBus.getDefault().post(rceDeviceMonitorMessage);
                        }
                    }
                } else if (messageContent instanceof UserTypeChangedMessage) {
                    UserTypeChangedMessage userTypeChangedMessage = (UserTypeChangedMessage) messageContent;
                    // Same guard as for device messages: only changes sent after the last login
                    // clear the caches.
                    if (CacheTask.getInstance().getLoginLastTime() < message.getSentTime()) {
                        receiveUserTypeTime = System.currentTimeMillis();
                        CacheTask.getInstance().clearAllCache();
                        CacheTask.getInstance().cleanCurrentLoginRecord();
                        EventBus.getDefault().post(userTypeChangedMessage);
                    }
                }
                return webIsOnline && isNotification;
            }
        });

        IMTask.getInstance().addConnectStateObserver(new IMTask.ConnectStateObserver() {
            @Override
            public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
                // Only CONNECTED triggers the query; other connection states are ignored.
                if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                    //连接成功之后，查询当前用户的登录状态
                    PresenceTask.getInstance().getLoginStatus(CacheTask.getInstance().getUserId(), new SimpleResultCallback<PresenceInfo>() {
                        @Override
                        public void onSuccessOnUiThread(PresenceInfo presenceInfo) {
                            // A null result or null data list is only logged, so the cached state
                            // and the listeners stay unchanged.
                            if (presenceInfo != null && presenceInfo.getDatas() != null) {
                                RongLog.d(TAG, "current connect onChanged, getLoginStatus result: " + presenceInfo.getDatas().size());
                                updateUserLoginState(presenceInfo.getDatas());
                            } else {
                                RongLog.d(TAG, "current connect onChanged, getLoginStatus result is null.");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 更新当前用户的登录状态
     * 如果在线，Title是Login_Status_PC或者Login_Status_Web
     * 则webIsOnline设为true
     */
    public void updateUserLoginState(List<LoginStatusEntity> entries) {
        // Returns before resetting anything, so a null or empty list keeps the old state and does
        // not notify listeners.
        if (entries == null || entries.size() <= 0) {
            RongLog.d(TAG, "updateUserLoginState entry is null.");
            return;
        }

        RongLog.d(TAG, "updateUserLoginState entry size:" + entries.size());
        // Reset before the loop, so the outcome rests only on this list: with no online PC or Web
        // entry for the current user, the state ends up offline.
        currentLoginStatusEntity = null;
        webIsOnline = false;

        for (LoginStatusEntity entry : entries) {
            if (entry == null) {
                continue;
            }
            // Every non-null entry is forwarded, including other users'.
            AuthTask.getInstance().updateLoginStatuses(entry);
            //只处理当前用户的登录状态
            if (!CacheTask.getInstance().getUserId().equals(entry.getTargetId())) {
                RongLog.d(TAG, "updateUserLoginState，userId is not current user");
                continue;
            }

            // Only PC and Web titles count; Mobile entries are forwarded above but skipped from
            // here on.
            boolean titleIsPC = entry.getTitle().equals("Login_Status_PC") || entry.getTitle().equals("Login_Status_Web");
            // Any value other than "offline", including null, counts as online.
            boolean isOnLine = !"offline".equals(entry.getValue());
            RongLog.d(TAG, "updateUserLoginState entry value,titleIsPc:" + titleIsPC + ",isOnLine:" + isOnLine);
            if (!titleIsPC) {
                continue;
            }

            // The first online PC or Web entry of the current user counts, so [PC offline, Web
            // online] leaves webIsOnline true.
            if (isOnLine && currentLoginStatusEntity == null) {
                currentLoginStatusEntity = entry;
                webIsOnline = true;
                CacheTask.getInstance().cacheFileAssistant();
            }
        }

        RongLog.d(TAG, "updateUserLoginState,current user is hit: " + (currentLoginStatusEntity != null));
        // Listeners are called even when no entry matched; in that case they get false and "".
        onLoginStatusChange();
    }

    /**
     * 更新多端登录状态
     */
    public void updateLoginStatus(PresenceNotificationMessage presenceNotificationMessage) {
        RongLog.d(TAG, "updateLoginStatus by message.");
        //只处理当前用户的登录状态
        if (!presenceNotificationMessage.getTargetId().equals(RongIMClient.getInstance().getCurrentUserId())) {
            return;
        }
        LoginStatusEntity loginStatusEntity = PresenceTask.getInstance().presenceNotificationMessageTransfer(presenceNotificationMessage);
        boolean titleIsPC = loginStatusEntity.getTitle().equals("Login_Status_PC") || loginStatusEntity.getTitle().equals("Login_Status_Web");
        boolean pcIsOnLine = !"offline".equals(loginStatusEntity.getValue());

        // A Mobile message leaves the state as it is, and an offline message clears it only for
        // the platform that is shown online.
        if (titleIsPC) {
            if (pcIsOnLine) {
                currentLoginStatusEntity = loginStatusEntity;
                webIsOnline = true;
                CacheTask.getInstance().cacheFileAssistant();
            } else if (currentLoginStatusEntity == null || loginStatusEntity.getTitle().equals(currentLoginStatusEntity.getTitle())) {
                webIsOnline = false;
                currentLoginStatusEntity = null;
            }
        }
        RongLog.d(TAG, "updateLoginStatus,pcIsOnLine:" + pcIsOnLine + ", title value:" + loginStatusEntity.getTitle());
        // Listeners are called even when nothing changed, as with a Mobile message.
        onLoginStatusChange();
    }

    private void onLoginStatusChange() {
        RongLog.d(TAG, "onLoginStatusChange.");
        // Returns quietly when the list was never created or is empty.
        if (loginStatusChangeListeners == null || loginStatusChangeListeners.size() <= 0) {
            return;
        }
        RongLog.d(TAG, "onLoginStatusChange,count:" + loginStatusChangeListeners.size());
        for (LoginStatusChangeListener listener : loginStatusChangeListeners) {
            if (listener == null) {
                continue;
            }
            //只传出登录状态
            listener.onLoginStatusChange(webIsOnline, currentLoginStatusEntity == null ? "" : currentLoginStatusEntity.getTitle());
        }

    }

    /**
     * Returns "" rather than null when no PC or Web entry is held.
     */
    public String getCurrentLoginPlatform() {
        if (currentLoginStatusEntity == null) {
            return "";
        }
        return currentLoginStatusEntity.getTitle();
    }

    /**
     * This overload always tells the notify listener, if one is set.
     */
    public void updateNotifyStatus(boolean isNotification) {
        updateNotifyStatus(isNotification, true);
    }

    /**
     * With isNeedNotifyChange false the flag changes without the listener being called.
     */
    public void updateNotifyStatus(boolean isNotification, boolean isNeedNotifyChange) {
        this.isNotification = isNotification;
        if (isNeedNotifyChange && notifyStatusChangeListener != null) {
            notifyStatusChangeListener.onChange(isNotification);
        }
    }

    /**
     * GET on the multi-client path; a null callback is allowed, and then the result is dropped.
     */
    public void getDevicesManagerStatus(final SimpleResultCallback<DevicesManagerStatusInfo> callback) {
        taskDispatcher.getHttpClientHelper().get(MULTI_CLIENT, new HttpClientHelper.Callback<DevicesManagerStatusInfo>() {
            @Override
            public void onSuccess(DevicesManagerStatusInfo devicesManagerStatusInfo) {
                if (callback != null) {
                    callback.onSuccess(devicesManagerStatusInfo);
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onFail(code);
                }
            }
        });
    }

    /**
     * Sends {"value": isNotification} to the server and leaves the local isNotification field
     * unchanged; updateNotifyStatus is what sets that field.
     */
    public void setNotificationStatus(boolean isNotification, final BooleanResultCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("value", isNotification);
        taskDispatcher.getHttpClientHelper().put(PUT_MOBILE_NOTIFY, body, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo baseEntry) {
                if (callback != null) {
                    // Reports true for any successful response, whatever the body holds.
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onFail(code);
                }
            }
        });
    }

    /**
     * Posts the PC platform value to the lock path; the result reaches the callback only if the
     * callback is non-null.
     */
    public void setComputerLock(final BooleanResultCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("platform", RCEMultiClientMessage.PlatformType.PC.getValue());
        taskDispatcher.getHttpClientHelper().post(LOCK, body, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo baseEntry) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onFail(code);
                }
            }
        });
    }

    /**
     * Same body as setComputerLock, but posted to the unlock path.
     */
    public void setComputerUnLock(final BooleanResultCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("platform", RCEMultiClientMessage.PlatformType.PC.getValue());
        taskDispatcher.getHttpClientHelper().post(UNLOCK, body, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo baseEntry) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onFail(code);
                }
            }
        });
    }

    /**
     * Example: with cache app key "k" and user "u", it deletes the folder files/k/u/storage and
     * the database "u_rce_db".
     */
    private void cleanAppCache() {
        String path = context.getFilesDir().getPath() + "/" + CacheTask.getInstance().getCacheAppkey() + "/" + CacheTask.getInstance().getUserId() + "/storage";
        File file = new File(path);
        if (file.exists()) {
            deleteFile(file);
        }
        context.deleteDatabase(CacheTask.getInstance().getUserId() + "_rce_db");
    }

    /**
     * A folder is emptied first, since File.delete removes only an empty one.
     */
    private static void deleteFile(File file) {
        // listFiles returns null for a plain file or when listing fails, so the recursion stops
        // there and only delete runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Builds a local SYSTEM-type notification from the message's object name, target and received
     * time, with text chosen by the app language.
     */
    public void sendNotification(Context context, Message message) {
        //push
        PushNotificationMessage pushMessage = new PushNotificationMessage();
        pushMessage.setObjectName(message.getObjectName());

        pushMessage.setTargetId(message.getTargetId());
        pushMessage.setReceivedTime(message.getReceivedTime());
        pushMessage.setConversationType(RongPushClient.ConversationType.SYSTEM);
        pushMessage.setPushTitle("RCE");
        // Chinese text only when the current language matches the China locale; every other
        // language gets the English text.
        if (LangUtils.getCurrentLanguage(context).value().equals(LangUtils.RCLocale.LOCALE_CHINA.value())) {
            pushMessage.setPushContent("解锁你的电脑端 RCE");
        } else {
            pushMessage.setPushContent("Unlock RCE on your PC");
        }

        RongPushClient.sendNotification(context, pushMessage);
    }

    /**
     * Asks the IM client for the push-receive status. Success is only logged, and any error other
     * than RC_PUSHSETTING_CONFIG_NOT_OPEN turns push receiving on.
     */
    public void setDefaultPushSetting() {
        RongIMClient.getInstance().getPushReceiveStatus(new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                RongLog.d(TAG, " getPushReceiveStatus onSuccess: " + aBoolean);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                RongLog.e(TAG, " getPushReceiveStatus onError: " + e);
                //需要自己去手动设置推送
                if (e != RongIMClient.ErrorCode.RC_PUSHSETTING_CONFIG_NOT_OPEN) {
                    RongLog.e(TAG, "setPushReceiveStatus: true");
                    RongIMClient.getInstance().setPushReceiveStatus(true, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onConnectSuccess(String userId) {
        super.onConnectSuccess(userId);
        SharedPreferences sharedPreferences = context.getSharedPreferences(RCE_PUSH_SETTING_SP, Context.MODE_PRIVATE);
        // The flag is written right after the asynchronous request starts, whatever its outcome,
        // so the default push setting is tried once per user id while this preferences file is
        // kept.
        if (!sharedPreferences.getBoolean("isSettingPush_" + userId, false)) {
            setDefaultPushSetting();
            sharedPreferences.edit().putBoolean("isSettingPush_" + userId, true).apply();
        }
    }

    /**
     * 传出onLoginStatusChange，只处理登录状态，获取其他状态请自行查询
     */
    public void addLoginStatusChangeListener(LoginStatusChangeListener listener) {
        // A null listener is ignored; nothing stops the same listener being added twice, and then
        // it is called twice for each change.
        if (listener == null) {
            return;
        }
        if (loginStatusChangeListeners == null) {
            loginStatusChangeListeners = new ArrayList<>();
        }
        loginStatusChangeListeners.add(listener);
    }

    public void removeLoginStatusChangeListener(LoginStatusChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (loginStatusChangeListeners == null) {
            loginStatusChangeListeners = new ArrayList<>();
        }
        // ArrayList.remove takes out only the first match, so a listener added twice stays
        // registered once.
        loginStatusChangeListeners.remove(listener);
    }
}
