// Stand-in for the Parse Android SDK's FCM module, ParseFCM (not served by the registry): the FCM token becomes
// the current installation's device token (kept in memory).
package com.parse.fcm;

import com.parse.ParseInstallation;

public final class ParseFCM {
    private ParseFCM() {}

    public static void register(String token) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("deviceToken", token);
        installation.saveInBackground();
    }
}
