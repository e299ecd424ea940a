// Stand-in for the OneSignal v5 SDK's INotification (the SDK is not served by the registry): what the app reads of
// a notification.
package com.onesignal.notifications;

public interface INotification {
    String getLaunchURL();

    String getBigPicture();
}
