/*
 * Staff profile either deserialized from JSON or built by the full constructor. The JSON key id
 * feeds userId and portrait_url feeds portraitUrl; only userType can change afterwards.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * 员工信息
 */
public class StaffInfo {

    /**
     * The JSON key is id, so JSON meant for this class must use id rather than userId.
     */
    @SerializedName("id")
    private String userId;
    private String name;
    @SerializedName("portrait_url")
    private String portraitUrl;
    private String mobile;
    private String code;
    @SerializedName("user_type")
    private UserType userType;

    /**
     * Leaves every field null; used when no values are known up front.
     */
    public StaffInfo() {
    }

    public StaffInfo(String userId, String name, String portraitUrl, String mobile, String code, UserType userType) {
        this.userId = userId;
        this.name = name;
        this.portraitUrl = portraitUrl;
        this.mobile = mobile;
        this.code = code;
        this.userType = userType;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCode() {
        return code;
    }

    public UserType getUserType() {
        return userType;
    }

    /**
     * The only setter, so a profile can follow a change between STAFF and VISITOR without
     * rebuilding it.
     */
    public void setUserType(UserType userType) {
        this.userType = userType;
    }
}
