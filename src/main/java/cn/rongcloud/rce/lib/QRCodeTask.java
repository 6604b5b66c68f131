/*
 * Asks the app server to sign out another client of the same account. kickOff posts the platform
 * number and reports the outcome to an optional callback, giving true on a successful response.
 */
package cn.rongcloud.rce.lib;

import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫码登录的其他端：踢下线
 */
public class QRCodeTask extends ITask {

    private static final String KICK_OFF = "/user/multi_client/kick_off";

    private QRCodeTask() {
    }

    private static class SingleTonHolder {
        private static final QRCodeTask sIns = new QRCodeTask();
    }

    public static QRCodeTask getInstance() {
        return SingleTonHolder.sIns;
    }

    /**
     * @param platform QRCodeManager.PlatformType 的序号
     */
    public void kickOff(int platform, final BooleanResultCallback callback) {
        // The request body has a single entry, platform, holding the number passed in.
        // taskDispatcher is set by onInit, so this must run after TaskManager.init.
        Map<String, Object> params = new HashMap<>();
        params.put("platform", platform);
        taskDispatcher.getHttpClientHelper().post(KICK_OFF, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                // The response body is not inspected: reaching onSuccess alone yields true. A null
                // callback makes the request fire-and-forget.
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }
}
