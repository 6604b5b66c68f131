/*
 * Stand-in for the IM SDK's push client (the SDK can't be had): posts a push message as a real
 * Android notification.
 */
package io.rong.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import io.rong.push.notification.PushNotificationMessage;

/**
 * Shows a push message as a notification; the same conversation type and target give the same id,
 * so a newer one replaces the older.
 */
public class RongPushClient {

    private static final String CHANNEL_ID = "rc_notification";

    public enum ConversationType {
        PRIVATE, GROUP, SYSTEM
    }

    public static void sendNotification(Context context, PushNotificationMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getPushTitle())
                .setContentText(message.getPushContent())
                .setWhen(message.getReceivedTime())
                .setAutoCancel(true)
                .build();
        manager.notify((message.getConversationType() + ":" + message.getTargetId()).hashCode(), notification);
    }
}
