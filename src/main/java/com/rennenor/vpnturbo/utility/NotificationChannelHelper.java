/*
 * Context wrapper whose constructor registers one low-importance notification channel, so creating
 * a helper before posting ensures the channel exists. NotificationChannel requires Android 8.0
 * (API 26) or later, and the notification manager is fetched lazily and cached.
 */
package com.rennenor.vpnturbo.utility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;

public class NotificationChannelHelper extends ContextWrapper {

    private NotificationManager notificationManager;

    public NotificationChannelHelper(Context base) {
        super(base);
        createChannel();
    }
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
    public void createChannel() {
        // Notifications must name this id to land in the channel; the name string is the label
        // users see in system settings.
        String id = "com.rennenor.vpnturbo";
        String name = "com.example.vpnturbo_Channel";
        NotificationChannel androidChannel = new NotificationChannel(id, name , NotificationManager.IMPORTANCE_LOW);
        androidChannel.enableLights(true);
        androidChannel.enableVibration(false);
        androidChannel.setLightColor(Color.GREEN);
        androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        androidChannel.setShowBadge(false);
        // With no sound, no vibration and low importance, updates stay silent, while lights,
        // public lock-screen visibility and Do Not Disturb bypass are still requested.
        androidChannel.setSound(null, null);
        androidChannel.setBypassDnd(true);
        androidChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
        getNotificationManager().createNotificationChannel(androidChannel);
    }
}
