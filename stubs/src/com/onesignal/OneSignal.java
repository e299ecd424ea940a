// Stand-in for the OneSignal v5 SDK's OneSignal entry point (the SDK is not served by the registry): keeps the app
// id, log level, click listeners and user tags in memory; the push subscription's token is the (stand-in) FCM
// registration token once initWithContext ran. Nothing is sent anywhere.
package com.onesignal;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.onesignal.debug.LogLevel;
import com.onesignal.notifications.INotificationClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OneSignal {
    private static final Debug debug = new Debug();
    private static final Notifications notifications = new Notifications();
    private static final User user = new User();
    private static String appId;

    private OneSignal() {}

    public static Debug getDebug() {
        return debug;
    }

    public static void initWithContext(Context context, String appId) {
        OneSignal.appId = appId;
    }

    public static Notifications getNotifications() {
        return notifications;
    }

    public static User getUser() {
        return user;
    }

    public static final class Debug {
        public LogLevel logLevel;

        public void setLogLevel(LogLevel level) {
            logLevel = level;
        }
    }

    public static final class Notifications {
        public final List<INotificationClickListener> clickListeners = new ArrayList<>();

        public void addClickListener(INotificationClickListener listener) {
            clickListeners.add(listener);
        }
    }

    public static final class User {
        private final Map<String, String> tags = new HashMap<>();
        private final PushSubscription pushSubscription = new PushSubscription();

        public void addTag(String key, String value) {
            tags.put(key, value);
        }

        public Map<String, String> getTags() {
            return new HashMap<>(tags);
        }

        public PushSubscription getPushSubscription() {
            return pushSubscription;
        }
    }

    public static final class PushSubscription {
        public String getToken() {
            return appId == null ? "" : FirebaseMessaging.getInstance().getToken().getResult();
        }
    }
}
