/*
 * One login status of one user on one platform, built from JSON or by the constructor. The type,
 * target and title are fixed once set, while value and updateDt have setters, so an entry can be
 * updated in place.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * 某个用户在某个平台的登录状态；title 为 Login_Status_Mobile、Login_Status_PC 或 Login_Status_Web，
 * value 为 online 或 offline
 */
public class LoginStatusEntity {

    private int type;
    @SerializedName("target_id")
    private String targetId;
    private String title;
    private String value;
    @SerializedName("update_dt")
    private long updateDt;

    /**
     * Parameters go in field order; updateDt is a long time value kept as given.
     */
    public LoginStatusEntity(int type, String targetId, String title, String value, long updateDt) {
        this.type = type;
        this.targetId = targetId;
        this.title = title;
        this.value = value;
        this.updateDt = updateDt;
    }

    public int getType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    /**
     * Only value and updateDt change after construction, so the identity of an entry (type,
     * target, title) stays stable.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public long getUpdateDt() {
        return updateDt;
    }

    public void setUpdateDt(long updateDt) {
        this.updateDt = updateDt;
    }
}
