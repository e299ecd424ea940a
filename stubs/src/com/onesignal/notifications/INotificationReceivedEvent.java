// Stand-in for the OneSignal v5 SDK's INotificationReceivedEvent (the SDK is not served by the registry).
package com.onesignal.notifications;

public interface INotificationReceivedEvent {
    IDisplayableMutableNotification getNotification();
}
