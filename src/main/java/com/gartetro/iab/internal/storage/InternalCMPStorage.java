/*
 * Wraps a private SharedPreferences file named gartetro_cmp, separate from the default file
 * holding the IAB keys, so clearData empties only these entries. Every write uses apply, which
 * reaches disk asynchronously but is visible to reads at once.
 */
package com.gartetro.iab.internal.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartetro.iab.internal.data.Preferences;

/**
 * The SDK's own data: the last preferences JSON, the pending tasks and whether the consent was shown.
 */
public class InternalCMPStorage {

    private static final String PREFERENCES_JSON = "preferences_json";
    /**
     * Prefix for one boolean per task key: key "x" is stored as pending_task_x.
     */
    private static final String PENDING_TASK = "pending_task_";
    private static final String CONSENT_SHOWN = "consent_shown";

    private final SharedPreferences preferences;

    public InternalCMPStorage(Context context) {
        preferences = context.getSharedPreferences("gartetro_cmp", Context.MODE_PRIVATE);
    }

    public String getPreferencesJson() {
        return preferences.getString(PREFERENCES_JSON, "");
    }

    public void setPreferencesJson(String json) {
        preferences.edit().putString(PREFERENCES_JSON, json).apply();
    }

    public Preferences getPreferencesObj() {
        String json = getPreferencesJson();
        // An empty string, the default when nothing is saved, means no preferences and yields null
        // without parsing.
        return json.isEmpty() ? null : Preferences.fromJson(json);
    }

    public boolean getPendingTask(String key) {
        return preferences.getBoolean(PENDING_TASK + key, false);
    }

    public void setPendingTask(String key, boolean value) {
        preferences.edit().putBoolean(PENDING_TASK + key, value).apply();
    }

    public boolean getConsentShown() {
        return preferences.getBoolean(CONSENT_SHOWN, false);
    }

    public void setConsentShown(boolean shown) {
        preferences.edit().putBoolean(CONSENT_SHOWN, shown).apply();
    }

    public void clearData() {
        preferences.edit().clear().apply();
    }
}
