package cn.rongcloud.rce.lib.model;

/**
 * 登录接口返回的信息
 */
public class LoginInfo {
}
