// Stand-in for the Parse Android SDK's ParseInstallation (the SDK is not served by the registry): the device's
// installation keeps its fields in memory; saving sends nothing anywhere.
package com.parse;

import java.util.HashMap;
import java.util.Map;

public final class ParseInstallation {
    private static final ParseInstallation current = new ParseInstallation();
    private final Map<String, Object> fields = new HashMap<>();

    private ParseInstallation() {}

    public static ParseInstallation getCurrentInstallation() {
        return current;
    }

    public synchronized void put(String key, Object value) {
        fields.put(key, value);
    }

    public synchronized Object get(String key) {
        return fields.get(key);
    }

    public void saveInBackground() {}
}
