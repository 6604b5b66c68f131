package cn.rongcloud.rtc.api.stream;

/**
 * 视频帧数据，RCRTCVideoFrame 只保存它
 */
public class RCRTCVideoFrameData {
}
