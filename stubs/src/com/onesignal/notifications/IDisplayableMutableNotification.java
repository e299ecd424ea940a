// Stand-in for the OneSignal v5 SDK's IDisplayableMutableNotification (the SDK is not served by the registry): a
// notification about to be shown, whose builder the app may extend.
package com.onesignal.notifications;

import androidx.core.app.NotificationCompat;

public interface IDisplayableMutableNotification extends INotification {
    NotificationCompat.Extender getExtender();

    void setExtender(NotificationCompat.Extender extender);
}
