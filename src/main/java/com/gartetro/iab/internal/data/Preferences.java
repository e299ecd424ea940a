/*
 * Gson maps the preferences JSON onto these fields by name, including the nested TCF v2 object.
 * TCF2Data keeps its purpose, vendor and publisher sections private behind accessors that return
 * their consent and legitimate-interest strings.
 */
package com.gartetro.iab.internal.data;

import com.google.gson.Gson;

import java.util.Map;

/**
 * The preferences the consent solution expresses (the JSON of its onPreferenceExpressed event).
 */
public class Preferences {

    /** TCF v1 consent string. */
    public String tcf;
    public boolean googleAdsPersonalized;
    public boolean gdprApplies;
    /** TCF v2 consent string. */
    public String tcfv2;
    /** TCF v2 data in the shape of the IAB in-app TCData. */
    public TCF2Data tcfv2InAppTCData;

    public static Preferences fromJson(String json) {
        // Fields absent from the JSON keep Java defaults (null, false, 0); a null or empty input
        // returns null.
        return new Gson().fromJson(json, Preferences.class);
    }

    public static class TCF2Data {
        public int tcfPolicyVersion;
        public int cmpId;
        public int cmpVersion;
        public String publisherCC;
        public boolean purposeOneTreatment;
        public boolean useNonStandardStacks;
        public String specialFeatureOptins;
        public String tcString;
        public boolean gdprApplies;
        private Consents purpose;
        private Consents vendor;
        private Publisher publisher;

        /**
         * Each accessor dereferences its section directly, so it throws NullPointerException when
         * that section was absent from the JSON.
         */
        public String vendorConsents() {
            return vendor.consents;
        }

        public String vendorLegitimateInterests() {
            return vendor.legitimateInterests;
        }

        public String purposeConsents() {
            return purpose.consents;
        }

        public String purposeLegitimateInterests() {
            return purpose.legitimateInterests;
        }

        public String publisherConsents() {
            return publisher.consents;
        }

        public String publisherLegitimateInterests() {
            return publisher.legitimateInterests;
        }

        public String publisherCustomPurposes() {
            // Reads two levels deep: both publisher and its customPurpose object must be present.
            return publisher.customPurpose.consents;
        }

        public String publisherCustomPurposesLegitimateInterests() {
            return publisher.customPurpose.legitimateInterests;
        }

        /** Restriction string of each purpose id. */
        public Map<String, String> publisherRestrictions() {
            // Keys are purpose ids as text; CMPStorageV2.setPublisherRestrictions stores each
            // under its own key.
            return publisher.restrictions;
        }
    }

    private static class Consents {
        String consents;
        String legitimateInterests;
    }

    /**
     * Inherits consents and legitimateInterests, so one publisher JSON object carries those two
     * strings plus customPurpose and restrictions.
     */
    private static class Publisher extends Consents {
        Consents customPurpose;
        Map<String, String> restrictions;
    }
}
