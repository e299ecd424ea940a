// Stand-in for the Parse Android SDK's PushRouter (the SDK is not served by the registry): hands a push's JSON to
// the app's push receiver as a ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE broadcast with the data in the
// "com.parse.Data" extra. Before Parse.initialize, or without data, nothing is delivered.
package com.parse;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public final class PushRouter {
    private static final PushRouter INSTANCE = new PushRouter();

    private PushRouter() {}

    public static PushRouter getInstance() {
        return INSTANCE;
    }

    public void handlePush(String pushId, String timestamp, String channel, JSONObject data) {
        if (Parse.configuration == null || data == null) return;
        Context context = Parse.configuration.context;
        Intent intent = new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE)
                .setPackage(context.getPackageName())
                .putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, data.toString());
        context.sendBroadcast(intent);
    }
}
