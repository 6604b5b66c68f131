/*
 * Message content under the RCE:GrpNtc tag that carries a group notice's text; the text is set
 * once by the constructor and only read after that.
 */
package cn.rongcloud.rce.lib.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 群公告消息
 */
@MessageTag("RCE:GrpNtc")
public class GroupNoticeMessage extends MessageContent {

    private String content;

    public GroupNoticeMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
