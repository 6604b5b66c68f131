package cn.rongcloud.rce.lib.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 账号被禁用的命令消息
 */
@MessageTag(value = "RCE:InactiveCmd", flag = MessageTag.NONE)
public class InactiveCommandMessage extends MessageContent {
}
