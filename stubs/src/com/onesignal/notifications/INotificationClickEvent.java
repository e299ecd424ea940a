// Stand-in for the OneSignal v5 SDK's INotificationClickEvent (the SDK is not served by the registry).
package com.onesignal.notifications;

public interface INotificationClickEvent {
    INotification getNotification();
}
