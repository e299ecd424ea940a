/*
 * Decodes the consent string into bytes once, then reads bits from them most significant first.
 * getPurposes takes a fixed 24-bit field. getVendors reads the vendor count, then either a plain
 * bitfield or a default plus range entries. Both return '0'/'1' strings indexed from id 1.
 */
package com.gartetro.iab.internal.data;

import android.util.Base64;

import java.util.Arrays;

/**
 * Decodes a TCF v1 consent string (web-safe base64 of the IAB bit layout) into its purpose and vendor bits.
 */
public class ConsentStringDecoder {

    private static final int PURPOSES_OFFSET = 132;
    private static final int PURPOSES_COUNT = 24;
    private static final int MAX_VENDOR_OFFSET = PURPOSES_OFFSET + PURPOSES_COUNT;
    /**
     * 173 = 156 + 16 bits of the maximum vendor id + 1 encoding bit; the vendor section starts
     * there.
     */
    private static final int VENDORS_OFFSET = MAX_VENDOR_OFFSET + 17;

    private final byte[] bytes;

    public ConsentStringDecoder(String consentString) {
        bytes = Base64.decode(consentString, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * @return one '0' or '1' per purpose, the first for purpose 1.
     */
    public String getPurposes() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < PURPOSES_COUNT; i++) {
            sb.append(bit(PURPOSES_OFFSET + i) ? '1' : '0');
        }
        return sb.toString();
    }

    /**
     * @return one '0' or '1' per vendor, the first for vendor 1, read from the bit field or the range entries.
     */
    public String getVendors() {
        int maxVendorId = bits(MAX_VENDOR_OFFSET, 16);
        boolean[] consents = new boolean[maxVendorId];
        // A clear encoding bit means one bit per vendor follows; a set bit means a default and
        // range entries follow.
        if (!bit(MAX_VENDOR_OFFSET + 16)) {
            for (int i = 0; i < maxVendorId; i++) {
                consents[i] = bit(VENDORS_OFFSET + i);
            }
        } else {
            // Entries flip ids away from the default. A single entry is 17 bits, a range 33. With
            // default false, 6 vendors and one range over 3..5, the result is 001110.
            boolean defaultConsent = bit(VENDORS_OFFSET);
            Arrays.fill(consents, defaultConsent);
            int entries = bits(VENDORS_OFFSET + 1, 12);
            int offset = VENDORS_OFFSET + 13;
            for (int e = 0; e < entries; e++) {
                boolean isRange = bit(offset);
                int start = bits(offset + 1, 16);
                int end = isRange ? bits(offset + 17, 16) : start;
                offset += isRange ? 33 : 17;
                // Ids above maxVendorId are skipped.
                for (int id = start; id <= end && id <= maxVendorId; id++) {
                    consents[id - 1] = !defaultConsent;
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for (boolean consent : consents) {
            sb.append(consent ? '1' : '0');
        }
        return sb.toString();
    }

    private boolean bit(int index) {
        // Bit 0 is the top bit of byte 0: index 10 reads byte 1 with mask 0x80 >> 2 = 0x20.
        return (bytes[index / 8] & (0x80 >> (index % 8))) != 0;
    }

    private int bits(int start, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            // Shifts each bit in from the right, so bits 1, 0, 1 give 5.
            value = (value << 1) | (bit(start + i) ? 1 : 0);
        }
        return value;
    }
}
