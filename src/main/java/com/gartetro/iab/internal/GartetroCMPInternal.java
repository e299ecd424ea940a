/*
 * Acts as the static hub between the consent web view and on-device storage: initialize stores the
 * application context and an internal store, and most other members depend on it having run first.
 * getJsonConfig and getCustomStyle choose the configuration and style text handed to the page.
 * saveConsent turns the preferences JSON the page reports into TCF v1 storage, v2 storage or
 * cleared stores, records the raw JSON, resets pending tasks and notifies registered listeners.
 */
package com.gartetro.iab.internal;

import android.content.Context;
import android.util.Log;

import com.gartetro.iab.GartetroCMPChangeListener;
import com.gartetro.iab.GartetroCMPConfig;
import com.gartetro.iab.internal.data.ConsentStringDecoder;
import com.gartetro.iab.internal.data.Preferences;
import com.gartetro.iab.internal.storage.InternalCMPStorage;
import com.gartetro.iab.internal.utils.AssetReader;
import com.gartetro.iab.model.SubjectToGdpr;
import com.gartetro.iab.storage.CMPStorageV1;
import com.gartetro.iab.storage.CMPStorageV2;

import java.util.Map;
import java.util.WeakHashMap;

@SuppressWarnings("WeakerAccess")
public class GartetroCMPInternal {

    /**
     * Set only by initialize; AssetReader and the v1 and v2 stores are built from it, so they
     * cannot be used before that call.
     */
    private static Context applicationContext;
    private static InternalCMPStorage privateStorage;

    /**
     * Listeners are weak keys, so one that is referenced nowhere else can disappear without being
     * unregistered; the Boolean value is never read, and registering the same listener twice
     * leaves one entry.
     */
    private static final Map<GartetroCMPChangeListener, Boolean> changeListeners = new WeakHashMap<>();

    /**
     * The application context is kept rather than the caller's context, because these static
     * fields outlive any single activity.
     */
    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
        privateStorage = new InternalCMPStorage(context.getApplicationContext());
    }

    /**
     * Inline content wins over an asset file name, which wins over a raw resource id, where 0
     * means no resource; with none of them set the result is null.
     */
    public static String getJsonConfig(GartetroCMPConfig config) {
        AssetReader assetReader = new AssetReader(applicationContext);
        if (config.getJsonContent() != null && !config.getJsonContent().isEmpty()) {
            // Line breaks become spaces, so the text can be spliced into a single-line script
            // call.
            return config.getJsonContent().replaceAll("[\r\n]", " ");
        } else if (config.getJsonFile() != null) {
            return assetReader.loadFile(config.getJsonFile()).replaceAll("[\r\n]", " ");
        } else if (config.getJsonResource() != 0) {
            return assetReader.loadRawResource(config.getJsonResource());
        }
        return null;
    }

    public static String getCustomStyle(GartetroCMPConfig config) {
        AssetReader assetReader = new AssetReader(applicationContext);
        if (config.getCssContent() != null && !config.getCssContent().isEmpty()) {
            return config.getCssContent().replaceAll("[\r\n]", " ");
        } else if (config.getCssFile() != null) {
            return assetReader.loadFile(config.getCssFile()).replaceAll("[\r\n]", " ");
        } else if (config.getCssResource() != 0) {
            return assetReader.loadRawResource(config.getCssResource()).replaceAll("[\r\n]", " ");
        }
        return null;
    }

    /**
     * The consent string is decoded once to fill the separate vendor and purpose fields next to
     * the raw string.
     */
    private static void saveConsentV1(Preferences preferences, long timestamp) {
        Log.d("GartetroIAB", "Saving consent v1");

        ConsentStringDecoder decoder = new ConsentStringDecoder(preferences.tcf);

        CMPStorageV1 v1 = new CMPStorageV1(applicationContext);
        v1.setGooglePersonalized(preferences.googleAdsPersonalized);
        v1.setVendorsString(decoder.getVendors());
        v1.setPurposesString(decoder.getPurposes());
        v1.setConsentString(preferences.tcf);
        // The boolean gdprApplies is mapped to the SubjectToGdpr enum the v1 store expects.
        v1.setSubjectToGdpr(preferences.gdprApplies ? SubjectToGdpr.GDPREnabled : SubjectToGdpr.GDPRDisabled);
        v1.setConsentTimestamp(timestamp);

        Log.d("GartetroIAB", "Consent saved with v1 string: "+preferences.tcf+", googleADsPersonalized: "+preferences.googleAdsPersonalized);
    }

    private static void saveConsentV2(Preferences.TCF2Data data, long timestamp) {
        Log.d("GartetroIAB", "Saving consent v2");

        CMPStorageV2 v2 = new CMPStorageV2(applicationContext);
        v2.setPolicyVersion(data.tcfPolicyVersion);
        v2.setSdkId(data.cmpId);
        v2.setSdkVersion(data.cmpVersion);
        v2.setPublisherCC(data.publisherCC);
        v2.setPurposeOneTreatment(data.purposeOneTreatment);
        v2.setNonStandardStack(data.useNonStandardStacks);
        v2.setVendorsString(data.vendorConsents());
        v2.setVendorLegitimateInterestString(data.vendorLegitimateInterests());
        v2.setPurposesConsents(data.purposeConsents());
        v2.setPurposeLegitimateInterest(data.purposeLegitimateInterests());
        v2.setSpecialFeaturesOptIns(data.specialFeatureOptins);
        v2.setPublisherConsent(data.publisherConsents());
        v2.setPublisherLegitimateInterest(data.publisherLegitimateInterests());
        v2.setPublisherCustomPurposes(data.publisherCustomPurposes());
        v2.setPublisherCustomPurposesLegitimateInterest(data.publisherCustomPurposesLegitimateInterests());
        v2.setPublisherRestrictions(data.publisherRestrictions());
        v2.setConsentString(data.tcString);
        v2.setGdprApplies(data.gdprApplies);
        v2.setConsentTimestamp(timestamp);

        Log.d("GartetroIAB", "Consent saved with v2 string: "+data.tcString);
    }

    /**
     * Wipes both stores, then writes only a timestamp into v2, so the time of a choice made
     * without a TCF string is still recorded.
     */
    private static void saveNonTcfConsent(Preferences preferences, long timestamp) {
        CMPStorageV1 v1 = new CMPStorageV1(applicationContext);
        v1.clear();

        CMPStorageV2 v2 = new CMPStorageV2(applicationContext);
        v2.clear();

        v2.setConsentTimestamp(timestamp);
    }

    /**
     * privateStorage and applicationContext are used without null checks, so initialize must have
     * run before this is called.
     */
    public static void saveConsent(String preferencesString, long timestamp) {
        Log.d("GartetroIAB", "saveContent");

        Preferences preferences = Preferences.fromJson(preferencesString);
        String consentStringV1 = preferences.tcf;

        // v1 takes priority; for example, tcf empty with tcfv2 present but tcfv2InAppTCData null
        // falls through to saveNonTcfConsent, which clears both stores.
        if (consentStringV1 != null && !consentStringV1.isEmpty()) {
            saveConsentV1(preferences, timestamp);
        } else if (preferences.tcfv2 != null && !preferences.tcfv2.isEmpty() && preferences.tcfv2InAppTCData != null) {
            saveConsentV2(preferences.tcfv2InAppTCData, timestamp);
        } else {
            saveNonTcfConsent(preferences, timestamp);
        }
        // The raw JSON is stored whichever branch ran, so it can be read back later through
        // getPreferencesJson.
        privateStorage.setPreferencesJson(preferencesString);
        // Saving a consent settles any pending accept or reject, so both flags are reset.
        privateStorage.setPendingTask("ACCEPT", false);
        privateStorage.setPendingTask("REJECT",false);
        // Listeners are told only after storage has been updated, so a listener that reads the
        // stores in onConsentChanged sees the new values.
        for (GartetroCMPChangeListener listener : changeListeners.keySet()) {
            listener.onConsentChanged();
        }
    }

    public static void registerChangeListener(GartetroCMPChangeListener listener) {
        changeListeners.put(listener, true);
    }

    public static void unregisterChangeListener(GartetroCMPChangeListener listener) {
        changeListeners.remove(listener);
    }

    public static void clearData() {
        new CMPStorageV1(applicationContext).clear();
        new CMPStorageV2(applicationContext).clear();
        privateStorage.clearData();
        Log.d("GartetroIAB", "Data cleared");
    }

    public static void setPendingTask(String key, boolean value){
        // Before initialize there is no store, so setting a task does nothing, and the getters
        // below return false or null.
        if(privateStorage==null){
            return;
        }
        privateStorage.setPendingTask(key, value);
    }

    public static boolean getConsentShown(){
        if(privateStorage==null){
            return false;
        }
        return privateStorage.getConsentShown();
    }

    public static Preferences getPreferencesObj(){
        if(privateStorage==null){
            return null;
        }
        return privateStorage.getPreferencesObj();
    }

    public static boolean getPendingTask(String key){
        if(privateStorage==null){
            return false;
        }
        return privateStorage.getPendingTask(key);
    }

    public static void setConsentShown(boolean isShown){
        if(privateStorage==null){
            return;
        }
        privateStorage.setConsentShown(isShown);
    }

    /**
     * Unlike the getters above, this and getPreferencesJson dereference privateStorage without a
     * check and require initialize.
     */
    public static boolean hasPreferencesJson(){
        return !privateStorage.getPreferencesJson().isEmpty();
    }

    public static String getPreferencesJson(){
        return privateStorage.getPreferencesJson();
    }
}
