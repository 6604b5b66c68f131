/*
 * Wraps the presence subscribe and unsubscribe HTTP endpoints for the mobile, web and PC
 * login-status titles, and reposts each PresenceNotificationMessage from IMTask onto EventBus.
 * getLoginStatus and subscribeLoginStatus both post to the subscribe endpoint; the one-id
 * overloads wrap the id in a list and pass it on. presenceNotificationMessageTransfer turns a
 * notification into the LoginStatusEntity that DevicesManagerTask reads.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.text.TextUtils;

import cn.rongcloud.common.log.RongLog;
import cn.rongcloud.rce.lib.message.PresenceNotificationMessage;
import cn.rongcloud.rce.lib.model.LoginStatusEntity;
import cn.rongcloud.rce.lib.model.PresenceInfo;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PresenceTask extends ITask {

    private PresenceTask() {
    }

    /**
     * Holder class: the single instance is created on the first getInstance call.
     */
    private static class Holder {
        private static final PresenceTask presenceTask = new PresenceTask();
    }

    public static PresenceTask getInstance() {
        return Holder.presenceTask;
    }

    /**
     * 订阅
     */
    private static final String PRESENCE_SUBSCRIBE = "/presence/subscribe";
    /**
     * 取消订阅
     */
    private static final String PRESENCE_UNSUBSCRIBE = "/presence/unsubscribe";
    private static final String PRESENCE_PUBLISH = "/presence/publish";


    @Override
    public void onInit(Context context, TaskDispatcher taskDispatcher) {
        super.onInit(context, taskDispatcher);
        // Registers the custom content class with the IM client, so received messages of this type
        // are parsed into it before the router below sees them.
        RongIMClient.registerMessageType(PresenceNotificationMessage.class);
        IMTask.getInstance().addReceiveMessageRouter(new IMTask.ReceiveMessageRouter() {
            @Override
            public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
                if (message.getContent() instanceof PresenceNotificationMessage) {
                    PresenceNotificationMessage presenceMessage = (PresenceNotificationMessage) message.getContent();
                    RongLog.i(TAG, "onReceive PresenceNotificationMessage ：" + presenceMessage);
                    if (presenceMessage != null) {
                        RongLog.i(TAG, "onReceive PresenceNotificationMessage value:" + presenceMessage.getValue());
                        RongLog.i(TAG, "onReceive PresenceNotificationMessage title:" + presenceMessage.getTitle());

                        EventBus.getDefault().post(presenceMessage);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Copies type, targetId, title, value and updateDt into the constructor in that order; a null
     * message throws NullPointerException.
     */
    public LoginStatusEntity presenceNotificationMessageTransfer(PresenceNotificationMessage presenceNotificationMessage) {
        return new LoginStatusEntity(presenceNotificationMessage.getType(), presenceNotificationMessage.getTargetId(), presenceNotificationMessage.getTitle(),
                presenceNotificationMessage.getValue(), presenceNotificationMessage.getUpdateDt());
    }

    /**
     * 获取登录状态
     *
     * @param targetId 查询的人的userID
     */
    public void getLoginStatus(String targetId, final SimpleResultCallback<PresenceInfo> callback) {
        // The id is put into the list without a check, so a null id still passes the list's size
        // check.
        List<String> targetIdList = new ArrayList<String>(1);
        targetIdList.add(targetId);
        getLoginStatus(targetIdList, callback);
    }

    /**
     * 获取登录状态
     *
     * @param targetIds 查询的人的userID
     */
    public void getLoginStatus(List<String> targetIds, final SimpleResultCallback<PresenceInfo> callback) {
        // Asks for all three login-status titles for each target.
        String[] loginStatuses = new String[]{"Login_Status_Mobile", "Login_Status_Web", "Login_Status_PC"};
        // An empty or null list fails through the callback with RCE_PARAMETER_ERROR, whereas
        // subscribe returns with no callback at all.
        if (targetIds == null || targetIds.size() == 0) {
            if (callback != null) {
                callback.onFail(RceErrorCode.RCE_PARAMETER_ERROR);
            }
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // Type 0 and duration 0 are sent exactly as in subscribeLoginStatus.
        params.put("type", 0);
        params.put("target_ids", targetIds);
        params.put("titles", loginStatuses);
        params.put("duration", 0);
        // The server is asked to return data only when a callback exists to receive it.
        params.put("fetch_data", callback != null);

        taskDispatcher.getHttpClientHelper().post(PRESENCE_SUBSCRIBE, params, new HttpClientHelper.Callback<PresenceInfo>() {
            @Override
            public void onSuccess(PresenceInfo presenceInfo) {
                if (callback != null) {
                    callback.onSuccess(presenceInfo);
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
     * 订阅登录状态
     *
     * @param targetId 订阅对应人的userId
     */
    public void subscribeLoginStatus(String targetId, SimpleResultCallback<PresenceInfo> callback) {
        List<String> targetIdList = new ArrayList<String>(1);
        targetIdList.add(targetId);
        subscribeLoginStatus(targetIdList, callback);
    }

    /**
     * 订阅多个人的登录状态
     */
    public void subscribeLoginStatus(List<String> targetIds, SimpleResultCallback<PresenceInfo> callback) {
        String[] loginStatuses = new String[]{"Login_Status_Mobile", "Login_Status_Web", "Login_Status_PC"};
        // Duration is 0, and the server is asked to return data only when there is a callback.
        subscribe(targetIds, loginStatuses, 0, callback != null, callback);
    }

    /**
     * 订阅
     */
    public void subscribe(final List<String> targetIds, final String[] loginStatuses, final long duration, final boolean fetchData, final SimpleResultCallback<PresenceInfo> callback) {
        // Bad arguments return with no call to the callback, so a caller waiting on it gets no
        // reply.
        if (targetIds == null || targetIds.size() == 0 || loginStatuses == null || loginStatuses.length == 0) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("type", 0);
        params.put("target_ids", targetIds);
        params.put("titles", loginStatuses);
        params.put("duration", duration);
        params.put("fetch_data", fetchData);

        taskDispatcher.getHttpClientHelper().post(PRESENCE_SUBSCRIBE, params, new HttpClientHelper.Callback<PresenceInfo>() {
            @Override
            public void onSuccess(PresenceInfo presenceInfo) {
                if (callback != null) {
                    callback.onSuccess(presenceInfo);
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
     * 取消自己的订阅
     *
     * @param targetId 要取消订阅的人的userId
     */
    public void unsubscribeLoginStatus(String targetId) {
        // A null or empty id is dropped with no request.
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        List<String> targetIds = new ArrayList<String>(1);
        targetIds.add(targetId);
        unsubscribeLoginStatus(targetIds);
    }


    /**
     * 取消自己订阅的人的登录状态
     *
     * @param targetIds 要取消订阅的多个人的userId
     */
    public void unsubscribeLoginStatus(List<String> targetIds) {
        if (targetIds == null || targetIds.size() == 0) {
            return;
        }
        // The same three titles as the subscribe calls, in a different order.
        String[] loginStatuses = new String[]{"Login_Status_Mobile", "Login_Status_PC", "Login_Status_Web"};
        unsubscribe(targetIds, loginStatuses);
    }

    /**
     * 取消订阅
     */
    public void unsubscribe(List<String> targetIds, String[] loginStatuses) {
        // Invalid input returns silently, just as in subscribe.
        if (targetIds == null || targetIds.size() == 0 || loginStatuses == null || loginStatuses.length == 0) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("type", 0);
        params.put("target_ids", targetIds);
        params.put("titles", loginStatuses);


        // Nothing is reported to the caller; both outcomes of the request are ignored.
        taskDispatcher.getHttpClientHelper().post(PRESENCE_UNSUBSCRIBE, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {

            }

            @Override
            public void onFail(RceErrorCode code) {

            }
        });
    }
}
