package cn.rongcloud.rce.lib.event;

/**
 * 账号状态的 EventBus 事件
 */
public class Event {

    /**
     * 账号被禁用
     */
    public static class ReceiveInactiveEvent {
    }

    /**
     * 账号在其他设备上登录
     */
    public static class OutLoginEvent {
    }
}
