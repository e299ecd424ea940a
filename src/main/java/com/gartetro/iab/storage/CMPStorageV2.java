/*
 * Writes the IAB TCF v2 keys into the default SharedPreferences. Each setter adds the IABTCF_
 * prefix and stores its value through putInt or putString with its own apply. Publisher
 * restrictions are a variable set of keys replaced as a whole. The consent timestamp uses
 * CMPStorageV1's key in the same file, so both storages see one time.
 */
package com.gartetro.iab.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

/**
 * The IAB TCF v2 keys in the default SharedPreferences.
 */
public class CMPStorageV2 {

    private static final String PREFIX = "IABTCF_";
    /**
     * Each purpose id is appended to this, so id 2 becomes IABTCF_PublisherRestrictions2.
     */
    private static final String PUBLISHER_RESTRICTIONS = PREFIX + "PublisherRestrictions";

    private final SharedPreferences preferences;

    public CMPStorageV2(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setPolicyVersion(int version) {
        putInt("PolicyVersion", version);
    }

    public void setSdkId(int id) {
        putInt("CmpSdkID", id);
    }

    public void setSdkVersion(int version) {
        putInt("CmpSdkVersion", version);
    }

    public void setPublisherCC(String countryCode) {
        putString("PublisherCC", countryCode);
    }

    public void setPurposeOneTreatment(boolean treatment) {
        // These keys hold integers, so booleans are stored as 1 or 0 rather than as
        // SharedPreferences booleans.
        putInt("PurposeOneTreatment", treatment ? 1 : 0);
    }

    public void setNonStandardStack(boolean nonStandard) {
        putInt("UseNonStandardStacks", nonStandard ? 1 : 0);
    }

    public void setVendorsString(String vendors) {
        putString("VendorConsents", vendors);
    }

    public void setVendorLegitimateInterestString(String vendors) {
        putString("VendorLegitimateInterests", vendors);
    }

    public void setPurposesConsents(String purposes) {
        putString("PurposeConsents", purposes);
    }

    public void setPurposeLegitimateInterest(String purposes) {
        putString("PurposeLegitimateInterests", purposes);
    }

    public void setSpecialFeaturesOptIns(String features) {
        putString("SpecialFeaturesOptIns", features);
    }

    public void setPublisherConsent(String purposes) {
        putString("PublisherConsent", purposes);
    }

    public void setPublisherLegitimateInterest(String purposes) {
        putString("PublisherLegitimateInterests", purposes);
    }

    public void setPublisherCustomPurposes(String purposes) {
        putString("PublisherCustomPurposesConsents", purposes);
    }

    public void setPublisherCustomPurposesLegitimateInterest(String purposes) {
        putString("PublisherCustomPurposesLegitimateInterests", purposes);
    }

    /**
     * @param restrictions the restriction string of each purpose id, stored as IABTCF_PublisherRestrictions{id}.
     */
    public void setPublisherRestrictions(Map<String, String> restrictions) {
        SharedPreferences.Editor editor = preferences.edit();
        // Old restriction keys are removed first, so a purpose missing from the new map keeps no
        // stale value. An editor applies all removals before its puts, so a key both removed and
        // put ends with the new value.
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(PUBLISHER_RESTRICTIONS)) {
                editor.remove(key);
            }
        }
        // A null map only clears the old keys.
        if (restrictions != null) {
            for (Map.Entry<String, String> entry : restrictions.entrySet()) {
                editor.putString(PUBLISHER_RESTRICTIONS + entry.getKey(), entry.getValue());
            }
        }
        editor.apply();
    }

    public void setConsentString(String consentString) {
        putString("TCString", consentString);
    }

    public void setGdprApplies(boolean applies) {
        putInt("gdprApplies", applies ? 1 : 0);
    }

    public void setConsentTimestamp(long timestamp) {
        preferences.edit().putLong(CMPStorageV1.CONSENT_TIMESTAMP, timestamp).apply();
    }

    public long getConsentTimestamp() {
        // 0 when no consent was saved, which is older than any positive invalidateConsentBefore.
        return preferences.getLong(CMPStorageV1.CONSENT_TIMESTAMP, 0);
    }

    /**
     * @param purposeId the purpose, from 1.
     * @return whether IABTCF_PurposeConsents gives consent to the purpose.
     */
    public boolean isPurposeConsentGivenForPurposeId(int purposeId) {
        String purposes = preferences.getString(PREFIX + "PurposeConsents", "");
        // Ids count from 1: for "1011", purpose 2 reads index 1 and gives false, purpose 4 gives
        // true, and purpose 5 fails the length check and gives false.
        return purposes.length() >= purposeId && purposes.charAt(purposeId - 1) == '1';
    }

    public void clear() {
        SharedPreferences.Editor editor = preferences.edit();
        // Removes every key with the prefix, whichever setter wrote it, through the editor, so the
        // removals take effect at apply.
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(PREFIX)) {
                editor.remove(key);
            }
        }
        // The timestamp key has no prefix, so it is removed by name.
        editor.remove(CMPStorageV1.CONSENT_TIMESTAMP).apply();
    }

    private void putInt(String key, int value) {
        preferences.edit().putInt(PREFIX + key, value).apply();
    }

    private void putString(String key, String value) {
        preferences.edit().putString(PREFIX + key, value).apply();
    }
}
