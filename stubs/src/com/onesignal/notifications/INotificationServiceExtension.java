// Stand-in for the OneSignal v5 SDK's INotificationServiceExtension (the SDK is not served by the registry): the
// app's hook, named in the manifest, for a notification about to be shown.
package com.onesignal.notifications;

public interface INotificationServiceExtension {
    void onNotificationReceived(INotificationReceivedEvent event);
}
