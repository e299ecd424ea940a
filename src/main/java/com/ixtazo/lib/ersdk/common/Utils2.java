package com.ixtazo.lib.ersdk.common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the SDK.
 */
public class Utils2 {

    public static boolean isIntentResolvable(Context context, Intent intent) {
        // Returns true when at least one activity can handle the intent. The flags are 0, so no
        // match filter applies.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * @return whether WebSettings.setAllowContentAccess exists (API 11).
     */
    public static boolean isEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * @return whether the WebSettings file-URL access settings exist (API 16).
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * All bytes are read first and decoded as UTF-8 only at the end, so a multi-byte character
     * split across two reads stays whole.
     */
    public static String readAssetText(String fileName, Context context) throws IOException {
        InputStream in = context.getAssets().open(fileName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The finally block closes the asset stream even when a read throws.
            in.close();
        }
    }

    /**
     * @return the date as ISO 8601 date-time.
     */
    public static String formatDate(Date date) {
        // A new formatter is made on every call, since SimpleDateFormat instances are not
        // thread-safe. It uses the device's default time zone, and Locale.US keeps the digits
        // ASCII.
        String s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(date);
        // Z prints an offset like +0200, which is rewritten as +02:00. An offset of +0000 becomes
        // Z instead.
        return s.endsWith("+0000") ? s.substring(0, s.length() - 5) + "Z"
                : s.substring(0, s.length() - 2) + ":" + s.substring(s.length() - 2);
    }
}
