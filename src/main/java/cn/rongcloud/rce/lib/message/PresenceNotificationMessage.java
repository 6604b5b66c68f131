/*
 * Read-only notice that a subscribed user's status changed. It has the same fields and JSON keys
 * as LoginStatusEntity: target_id, update_dt and the rest map to camel-case fields, and missing
 * keys leave 0 or null.
 */
package cn.rongcloud.rce.lib.message;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 订阅的用户状态变化通知，如某用户 PC 端上线、下线
 */
@MessageTag(value = "RCE:PresenceNtfy", flag = MessageTag.NONE)
public class PresenceNotificationMessage extends MessageContent {

    /**
     * A raw int that this class does not interpret.
     */
    private int type;
    @SerializedName("target_id")
    private String targetId;
    private String title;
    private String value;
    @SerializedName("update_dt")
    private long updateDt;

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

    public long getUpdateDt() {
        return updateDt;
    }

    @Override
    public String toString() {
        // Leaves out type and updateDt; for example target u1, title Login_Status_PC and value
        // online print as PresenceNotificationMessage{u1, Login_Status_PC=online}.
        return "PresenceNotificationMessage{" + targetId + ", " + title + "=" + value + "}";
    }
}
