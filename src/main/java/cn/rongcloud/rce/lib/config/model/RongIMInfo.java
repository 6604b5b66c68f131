/*
 * Gson model of the IM section, holding the app key IMTask uses to initialise the IM client.
 */
package cn.rongcloud.rce.lib.config.model;

import com.google.gson.annotations.SerializedName;

/**
 * IM 配置
 */
public class RongIMInfo {

    @SerializedName("app_key")
    private String appKey;

    public String getAppKey() {
        return appKey;
    }
}
