/*
 * Gson maps the "third_auth_info" key of a third-party auth refresh reply into a string field,
 * which is read and written through plain accessors.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

public class Refresh3rdAuthRepo {

    @SerializedName("third_auth_info")
    private String otherPartAuthInfo;

    public String getOtherPartAuthInfo() {
        return otherPartAuthInfo;
    }

    public void setOtherPartAuthInfo(String otherPartAuthInfo) {
        this.otherPartAuthInfo = otherPartAuthInfo;
    }
}
