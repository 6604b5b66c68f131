/*
 * Login response: the IM token, the staff profile, the user type, password and mobile-access
 * flags, per-platform login statuses, and raw third-party auth JSON. Fields are filled from
 * snake_case JSON keys and exposed read-only.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 登录接口返回的信息
 */
public class LoginInfo {

    private String token;
    @SerializedName("staff_info")
    private StaffInfo staffInfo;
    @SerializedName("user_type")
    private UserType userType;
    /**
     * A raw int that is passed on without being interpreted here.
     */
    @SerializedName("pwd_security")
    private int pwdSecurity;
    /**
     * Defaults to false when the key is missing from the response.
     */
    @SerializedName("mobile_access")
    private boolean mobileAccess;
    @SerializedName("login_status")
    private List<LoginStatusEntity> loginStatus;
    /**
     * JSON 字符串，见 OtherPartAuthInfo
     */
    @SerializedName("third_auth_info")
    private String otherPartyAuthInfo;

    public String getToken() {
        return token;
    }

    public StaffInfo getStaffInfo() {
        return staffInfo;
    }

    public UserType getUserType() {
        return userType;
    }

    public int getPwdSecurity() {
        return pwdSecurity;
    }

    public boolean getMobileAccess() {
        return mobileAccess;
    }

    public List<LoginStatusEntity> getLoginStatus() {
        return loginStatus;
    }

    /**
     * Returned as unparsed text; to read expiry, whitelist and parameters, deserialize it into
     * OtherPartAuthInfo, for example with Gson.
     */
    public String getOtherPartyAuthInfo() {
        return otherPartyAuthInfo;
    }
}
