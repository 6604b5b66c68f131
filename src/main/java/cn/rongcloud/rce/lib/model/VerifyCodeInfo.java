/*
 * Holds the single code string from the send response, read-only.
 */
package cn.rongcloud.rce.lib.model;

/**
 * 发送验证码的结果
 */
public class VerifyCodeInfo {

    private String code;

    public String getCode() {
        return code;
    }
}
