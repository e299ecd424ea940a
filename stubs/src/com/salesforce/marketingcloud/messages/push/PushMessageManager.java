// Stand-in for Salesforce Marketing Cloud's PushMessageManager (the SDK is not served by the registry): keeps the
// push token it is given; a Marketing Cloud push is a message whose data has "_sid" = "SFMC", and handleMessage
// posts it as the notification that the app's customization options build (or the default one).
package com.salesforce.marketingcloud.messages.push;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.notifications.NotificationManager;
import com.salesforce.marketingcloud.notifications.NotificationMessage;

public final class PushMessageManager {
    private final Context context;
    private final MarketingCloudConfig config;
    private String pushToken;

    public PushMessageManager(Context context, MarketingCloudConfig config) {
        this.context = context;
        this.config = config;
    }

    public static boolean isMarketingCloudPush(RemoteMessage message) {
        return "SFMC".equals(message.getData().get("_sid"));
    }

    public void setPushToken(String token) {
        pushToken = token;
    }

    public String getPushToken() {
        return pushToken;
    }

    public boolean handleMessage(RemoteMessage message) {
        if (!isMarketingCloudPush(message)) return false;
        NotificationMessage notificationMessage = new NotificationMessage(message.getData());
        NotificationCompat.Builder builder = config.notificationCustomizationOptions() != null
                ? config.notificationCustomizationOptions().getNotificationBuilder()
                        .setupNotificationBuilder(context, notificationMessage)
                : NotificationManager.getDefaultNotificationBuilder(context, notificationMessage,
                        NotificationManager.createDefaultNotificationChannel(context), context.getApplicationInfo().icon);
        context.getSystemService(android.app.NotificationManager.class)
                .notify((int) System.currentTimeMillis(), builder.build());
        return true;
    }
}
