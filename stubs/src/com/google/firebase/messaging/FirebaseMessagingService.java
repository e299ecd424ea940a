// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging is not served by the
// registry): a plain service whose token and message callbacks the app overrides; nothing arrives from outside.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {}

    public void onMessageReceived(RemoteMessage message) {}
}
