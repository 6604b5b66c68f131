/*
 * Holds the new user's id, read from the JSON key user_id.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * 注册成功后的用户 id
 */
public class RegisterInfo {

    @SerializedName("user_id")
    private String userId;

    public String getUserId() {
        return userId;
    }
}
