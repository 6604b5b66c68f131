/*
 * Holds the single token string returned by a refresh, read-only.
 */
package cn.rongcloud.rce.lib.model;

/**
 * 刷新后的 IM token
 */
public class RefreshTokenInfo {

    private String token;

    public String getToken() {
        return token;
    }
}
