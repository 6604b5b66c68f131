/*
 * Command message content naming the platform and the device that locked the account. There are
 * only getters, so the values come from deserialization, and SerializedName maps the JSON key
 * device_id to deviceId.
 */
package cn.rongcloud.rce.lib.message;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 账号在某个平台、某台设备上登录后锁定其他设备的命令消息
 */
@MessageTag(value = "RCE:LoginLock", flag = MessageTag.NONE)
public class LoginLockMessage extends MessageContent {

    private String platform;
    @SerializedName("device_id")
    private String deviceId;

    public String getPlatform() {
        return platform;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
