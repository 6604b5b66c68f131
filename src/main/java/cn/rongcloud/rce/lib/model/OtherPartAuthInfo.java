/*
 * Third-party auth settings from a JSON string: an expiry, a whitelist of link patterns, and
 * parameters to attach. It is read-only, and every list is null if its key is missing.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 第三方鉴权信息：白名单内的链接自动带上 parameters（query 或 header），expire_time 为毫秒时间戳，-1 为永不过期
 */
public class OtherPartAuthInfo {

    /**
     * A key that is missing yields 0, which is not the same as the never-expires value -1.
     */
    @SerializedName("expire_time")
    private long expireTime;
    @SerializedName("white_list")
    private List<String> whiteList;
    private List<AuthParam> parameters;

    public long getExpireTime() {
        return expireTime;
    }

    public List<String> getWhiteList() {
        return whiteList;
    }

    public List<AuthParam> getParameters() {
        return parameters;
    }

    /**
     * A single name/value pair, with the location it goes into given by in.
     */
    public static class AuthParam {
        private String in;
        private String name;
        private String value;

        public String getIn() {
            return in;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
