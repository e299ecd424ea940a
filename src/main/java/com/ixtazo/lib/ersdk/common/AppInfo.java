package com.ixtazo.lib.ersdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * What the device context tells about the app and the device.
 */
public class AppInfo {

    /**
     * @return an id made once for this installation.
     */
    public static synchronized String getAppInstanceReference(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("ersdk", Context.MODE_PRIVATE);
        String reference = preferences.getString("app_instance_reference", null);
        if (reference == null) {
            reference = UUID.randomUUID().toString();
            preferences.edit().putString("app_instance_reference", reference).apply();
        }
        return reference;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return "tablet" from a smallest width of 600dp, else "phone".
     */
    public static String getDeviceType(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }
}
