// Stand-in for the Parse Android SDK's PLog (the SDK is not served by the registry): writes to the Android log.
package com.parse;

import android.util.Log;

public final class PLog {
    private PLog() {}

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
