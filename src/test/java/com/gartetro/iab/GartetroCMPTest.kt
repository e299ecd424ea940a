package com.gartetro.iab

import android.preference.PreferenceManager
import android.util.Base64
import com.gartetro.iab.internal.GartetroCMPInternal
import com.gartetro.iab.internal.data.ConsentStringDecoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GartetroCMPTest {

    @Test
    fun savingATcfV2ConsentStoresTheIabKeysAndTellsTheListener() {
        // The CMP is initialised before the listener is registered and consent is saved.
        val app = RuntimeEnvironment.getApplication()
        GartetroCMP.initialize(app, GartetroCMPConfig.builder().siteId("1").cookiePolicyId("2").build())
        var changes = 0
        val listener = object : GartetroCMPChangeListener { override fun onConsentChanged() { changes++ } }
        GartetroCMP.registerChangeListener(listener)

        // A single save of this JSON must write the IAB TCF keys and notify the listener exactly
        // once.
        GartetroCMPInternal.saveConsent("""{"tcfv2":"CPabc","tcfv2InAppTCData":{"tcString":"CPabc","tcfPolicyVersion":2,
            "cmpId":123,"cmpVersion":4,"gdprApplies":true,"publisherCC":"IT","purposeOneTreatment":false,
            "useNonStandardStacks":false,"specialFeatureOptins":"01",
            "purpose":{"consents":"1011111111","legitimateInterests":"0100000000"},
            "vendor":{"consents":"0001","legitimateInterests":"1000"},
            "publisher":{"consents":"11","legitimateInterests":"00","customPurpose":{"consents":"1","legitimateInterests":"0"},
            "restrictions":{"2":"0120"}}}}""", 1000L)

        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertEquals("CPabc", prefs.getString("IABTCF_TCString", null))
        assertEquals(123, prefs.getInt("IABTCF_CmpSdkID", 0))
        // gdprApplies true is stored as the integer 1.
        assertEquals(1, prefs.getInt("IABTCF_gdprApplies", 0))
        assertEquals("1011111111", prefs.getString("IABTCF_PurposeConsents", null))
        assertEquals("0001", prefs.getString("IABTCF_VendorConsents", null))
        // Each publisher restriction is stored under a key ending in its purpose id, here 2.
        assertEquals("0120", prefs.getString("IABTCF_PublisherRestrictions2", null))
        // Purposes are read one character each, starting at 1. Purpose 11 lies past the ten
        // characters and counts as not given.
        assertTrue(GartetroCMP.getStorage().isPurposeConsentGivenForPurposeId(1))
        assertFalse(GartetroCMP.getStorage().isPurposeConsentGivenForPurposeId(2))
        assertFalse(GartetroCMP.getStorage().isPurposeConsentGivenForPurposeId(11))
        assertEquals(1, changes)
        assertTrue(GartetroCMPInternal.hasPreferencesJson())
    }

    /** A TCF v1 string: header fields, purposes 1 and 3, max vendor 6, then [vendorBits]. */
    private fun consentString(vendorBits: String): String {
        // 132 header bits, 24 purpose bits with 1 and 3 set, and the 16-bit max vendor 6 make 172
        // bits before vendorBits.
        val bits = "0".repeat(132) + "101" + "0".repeat(21) + "0000000000000110" + vendorBits
        // Zeros pad the bits to whole bytes. Example: 179 bits become 184, which is 23 bytes.
        val bytes = bits.padEnd((bits.length + 7) / 8 * 8, '0').chunked(8).map { it.toInt(2).toByte() }.toByteArray()
        // URL-safe Base64 with no padding and no line breaks.
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    @Test
    fun decoderReadsPurposesAndVendorsOfBitFieldAndRangeStrings() {
        // The leading 0 selects the bit field. The next six bits are vendors 1 to 6, one bit each.
        val bitField = ConsentStringDecoder(consentString("0" + "010011"))
        assertEquals("101" + "0".repeat(21), bitField.purposes)
        assertEquals("010011", bitField.vendors)

        // range encoding, default consent 0, entries: vendor 2, vendors 4..5
        val range = ConsentStringDecoder(consentString("1" + "0" + "000000000010" +
            "0" + "0000000000000010" + "1" + "0000000000000100" + "0000000000000101"))
        // After the 12-bit entry count of 2, vendors 2, 4 and 5 are set, and 1, 3 and 6 keep the
        // default 0, one character per vendor up to 6.
        assertEquals("010110", range.vendors)
    }
}
