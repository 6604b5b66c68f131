/*
 * Subscription response holding a list of LoginStatusEntity under the key datas, null if absent.
 */
package cn.rongcloud.rce.lib.model;

import java.util.List;

/**
 * 订阅接口返回的登录状态
 */
public class PresenceInfo {

    private List<LoginStatusEntity> datas;

    public List<LoginStatusEntity> getDatas() {
        return datas;
    }
}
