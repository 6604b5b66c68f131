/*
 * Holders for login-related events; LoginStatusEvent carries a list of per-platform statuses, and
 * SyncStartEvent carries no data.
 */
package cn.rongcloud.rce.lib.model;

import java.util.List;

/**
 * 登录相关的 EventBus 事件
 */
public class Event {

    public static class LoginStatusEvent {
        /**
         * The list passed in is stored as given and returned by the getter as the same reference.
         */
        private final List<LoginStatusEntity> loginStatuses;

        public LoginStatusEvent(List<LoginStatusEntity> loginStatuses) {
            this.loginStatuses = loginStatuses;
        }

        public List<LoginStatusEntity> getLoginStatuses() {
            return loginStatuses;
        }
    }

    /**
     * 登录成功后开始同步全量数据
     */
    public static class SyncStartEvent {
    }
}
