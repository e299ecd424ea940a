/*
 * Holds one process-wide switch for the SDK's logging: debug, warn and error reach
 * android.util.Log only while it is on, and are dropped otherwise.
 */
package com.ixtazo.lib.ersdk.common;

import android.util.Log;

/**
 * The SDK's log, written only while enabled.
 */
public class Logger {

    /**
     * Static and off by default, so nothing is logged until a caller enables it.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (enabled) {
            Log.w(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }
}
