/*
 * Stand-in for the IM SDK's push message (the SDK can't be had): what a notification shows.
 */
package io.rong.push.notification;

import io.rong.push.RongPushClient;

/**
 * Holds what sendNotification shows (title, text, time) and the conversation type and target it
 * keys on; the object name is kept but not read there.
 */
public class PushNotificationMessage {

    private String objectName;
    private String targetId;
    private long receivedTime;
    private RongPushClient.ConversationType conversationType;
    private String pushTitle;
    private String pushContent;

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setConversationType(RongPushClient.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public RongPushClient.ConversationType getConversationType() {
        return conversationType;
    }

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public String getPushContent() {
        return pushContent;
    }
}
