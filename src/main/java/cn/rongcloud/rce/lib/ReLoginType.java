/*
 * Reasons passed to every task's onReLogin when the user has to log in again.
 */
package cn.rongcloud.rce.lib;

/**
 * 需要重新登录的原因
 */
public enum ReLoginType {
    TYPE_PASSWORD_CHANGED,
    TYPE_NOT_LOGIN,
    TYPE_ACCOUNT_DISABLE
}
