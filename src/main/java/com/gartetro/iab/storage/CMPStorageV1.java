/*
 * Writes the TCF v1 keys into the app's default SharedPreferences, one key per setter with its own
 * apply. clear removes exactly these six keys and leaves every other entry of that file alone.
 */
package com.gartetro.iab.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.gartetro.iab.model.SubjectToGdpr;

/**
 * The IAB TCF v1 keys in the default SharedPreferences.
 */
public class CMPStorageV1 {

    /**
     * Package-visible because CMPStorageV2 reads and writes the same key, so both storages share
     * one consent time.
     */
    static final String CONSENT_TIMESTAMP = "GartetroIAB_ConsentTimestamp";
    private static final String GOOGLE_PERSONALIZED = "GartetroIAB_GooglePersonalized";
    private static final String SUBJECT_TO_GDPR = "IABConsent_SubjectToGDPR";
    private static final String CONSENT_STRING = "IABConsent_ConsentString";
    private static final String PARSED_PURPOSE_CONSENTS = "IABConsent_ParsedPurposeConsents";
    private static final String PARSED_VENDOR_CONSENTS = "IABConsent_ParsedVendorConsents";

    private final SharedPreferences preferences;

    public CMPStorageV1(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setGooglePersonalized(boolean personalized) {
        preferences.edit().putBoolean(GOOGLE_PERSONALIZED, personalized).apply();
    }

    public void setVendorsString(String vendors) {
        preferences.edit().putString(PARSED_VENDOR_CONSENTS, vendors).apply();
    }

    public void setPurposesString(String purposes) {
        preferences.edit().putString(PARSED_PURPOSE_CONSENTS, purposes).apply();
    }

    public void setConsentString(String consentString) {
        preferences.edit().putString(CONSENT_STRING, consentString).apply();
    }

    public void setSubjectToGdpr(SubjectToGdpr subjectToGdpr) {
        // Stored as the string "1" or "0" taken from the enum, not as a boolean.
        preferences.edit().putString(SUBJECT_TO_GDPR, subjectToGdpr.getValue()).apply();
    }

    public void setConsentTimestamp(long timestamp) {
        preferences.edit().putLong(CONSENT_TIMESTAMP, timestamp).apply();
    }

    public void clear() {
        // All six removals share one editor, so they take effect in a single apply.
        preferences.edit().remove(GOOGLE_PERSONALIZED).remove(SUBJECT_TO_GDPR).remove(CONSENT_STRING)
                .remove(PARSED_PURPOSE_CONSENTS).remove(PARSED_VENDOR_CONSENTS).remove(CONSENT_TIMESTAMP).apply();
    }
}
