package cn.rongcloud.rce.lib.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 用户类型变化（员工、访客）的命令消息
 */
@MessageTag(value = "RCE:UserTypeChanged", flag = MessageTag.NONE)
public class UserTypeChangedMessage extends MessageContent {
}
