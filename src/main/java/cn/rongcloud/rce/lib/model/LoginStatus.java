/*
 * Declares three status values as lowercase constants, so name() yields online, busy or offline.
 */
package cn.rongcloud.rce.lib.model;

/**
 * 登录时上报的在线状态
 */
public class LoginStatus {

    public enum LOGIN_STATUS {
        online,
        busy,
        offline
    }
}
