package cn.rongcloud.rce.kit.ui.forward;

/**
 * 转发页的参数
 */
public class ForwardConst {

    /**
     * 要转发的消息列表
     */
    public static final String FORWARD_MESSAGE_LIST = "forward_message_list";
    /**
     * 是否为单条转发
     */
    public static final String SINGLE_FORWARD = "single_forward";
}
