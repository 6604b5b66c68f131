/*
 * Group id, name and portrait url read from JSON, with portrait_url mapped to portraitUrl; it has
 * no setters.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * 群组信息
 */
public class GroupInfo {

    private String id;
    private String name;
    @SerializedName("portrait_url")
    private String portraitUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }
}
