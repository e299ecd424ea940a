// Stand-in for Gigya's native screen-sets, GigyaNss (not served by the registry): loads a screen-set by id.
package com.gigya.android.sdk.nss;

public final class GigyaNss {
    private static final GigyaNss INSTANCE = new GigyaNss();

    private GigyaNss() {}

    public static GigyaNss getInstance() {
        return INSTANCE;
    }

    public Nss.Builder load(String screenSetId) {
        return new Nss.Builder(screenSetId);
    }
}
