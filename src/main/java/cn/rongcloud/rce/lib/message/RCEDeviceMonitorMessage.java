/*
 * Device management command that names a device and an action. The raw action_type int stays
 * private and reaches callers only as an ActionType through getActionType.
 */
package cn.rongcloud.rce.lib.message;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 设备管理命令：CLEAR 为清除该设备上的账号与数据
 */
@MessageTag(value = "RCE:DevMonitor", flag = MessageTag.NONE)
public class RCEDeviceMonitorMessage extends MessageContent {

    public enum ActionType {
        CLEAR(1),
        LOCK(2);

        private final int value;

        ActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("action_type")
    private int actionType;

    public String getDeviceId() {
        return deviceId;
    }

    public ActionType getActionType() {
        // Only 1 maps to CLEAR. Every other value maps to LOCK, including 0 when action_type is
        // missing; for example both 2 and 7 give LOCK.
        return actionType == ActionType.CLEAR.getValue() ? ActionType.CLEAR : ActionType.LOCK;
    }
}
