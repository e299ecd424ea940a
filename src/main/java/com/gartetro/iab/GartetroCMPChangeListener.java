package com.gartetro.iab;

/**
 * Told each time a consent is saved.
 */
public interface GartetroCMPChangeListener {

    void onConsentChanged();
}
