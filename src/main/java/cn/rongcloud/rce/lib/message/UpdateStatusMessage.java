/*
 * Command saying the user's password or profile changed, with a version number next to it. The
 * command type comes in as an enum and the version as a long.
 */
package cn.rongcloud.rce.lib.message;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 用户状态更新的命令消息，version 为更新时间
 */
@MessageTag(value = "RCE:UpdStatus", flag = MessageTag.NONE)
public class UpdateStatusMessage extends MessageContent {

    public enum CommandType {
        Password_Updated,
        Info_Updated
    }

    @SerializedName("command_type")
    private CommandType commandType;
    private long version;

    public CommandType getCommandType() {
        return commandType;
    }

    public long getVersion() {
        return version;
    }
}
