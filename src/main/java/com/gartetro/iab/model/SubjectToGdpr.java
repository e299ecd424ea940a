package com.gartetro.iab.model;

/**
 * Whether the user is subject to the GDPR, with the value the IAB key holds.
 */
public enum SubjectToGdpr {
    GDPREnabled("1"),
    GDPRDisabled("0");

    private final String value;

    SubjectToGdpr(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
