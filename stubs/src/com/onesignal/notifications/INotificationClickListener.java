// Stand-in for the OneSignal v5 SDK's INotificationClickListener (the SDK is not served by the registry).
package com.onesignal.notifications;

public interface INotificationClickListener {
    void onClick(INotificationClickEvent event);
}
