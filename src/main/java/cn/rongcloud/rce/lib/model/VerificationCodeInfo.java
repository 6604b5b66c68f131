/*
 * Holds the single code string that the server returns, read-only.
 */
package cn.rongcloud.rce.lib.model;

/**
 * 验证码校验通过后返回的凭证，重置密码、注册时使用
 */
public class VerificationCodeInfo {

    private String code;

    public String getCode() {
        return code;
    }
}
