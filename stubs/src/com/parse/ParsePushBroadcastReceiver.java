// Stand-in for the Parse Android SDK's ParsePushBroadcastReceiver (the SDK is not served by the registry):
// RECEIVE posts the notification getNotification builds (its tap broadcasts OPEN back to this receiver); OPEN goes
// to onPushOpen. The push's JSON travels in the "com.parse.Data" extra.
package com.parse;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsePushBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_RECEIVE = "com.parse.push.intent.RECEIVE";
    public static final String ACTION_PUSH_OPEN = "com.parse.push.intent.OPEN";
    public static final String KEY_PUSH_DATA = "com.parse.Data";
    private static final String CHANNEL_ID = "parse_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only RECEIVE and OPEN are handled; the library also handles the push DELETE action.
        if (ACTION_PUSH_RECEIVE.equals(intent.getAction())) {
            onPushReceive(context, intent);
        } else if (ACTION_PUSH_OPEN.equals(intent.getAction())) {
            onPushOpen(context, intent);
        }
    }

    protected void onPushReceive(Context context, Intent intent) {
        NotificationCompat.Builder builder = getNotification(context, intent);
        if (builder != null) {
            context.getSystemService(NotificationManager.class).notify((int) System.currentTimeMillis(), builder.build());
        }
    }

    /**
     * The empty body here opens nothing, unlike the library, whose onPushOpen tracks the open and
     * starts the activity from getActivity.
     */
    protected void onPushOpen(Context context, Intent intent) {}

    protected NotificationCompat.Builder getNotification(Context context, Intent intent) {
        JSONObject data = getPushData(intent);
        if (data == null) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(ACTION_PUSH_OPEN).setClass(context, getClass()).putExtras(intent);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(data.optString("title", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()))
                .setContentText(data.optString("alert"))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
    }

    protected JSONObject getPushData(Intent intent) {
        String json = intent.getStringExtra(KEY_PUSH_DATA);
        if (json == null) return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
