/*
 * Holds the consent options set through Builder. The site, policy and ad flags become the JSON
 * returned by getJsonContent, while acceptIfDismissed and preventDismissWhenLoaded are read only
 * through their getters. The file, resource and CSS getters always return null or 0, so no asset,
 * raw resource or style is named.
 */
package com.gartetro.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The configuration of the consent management: the consent solution's options (passed to it as JSON) and how
 * the notice may be dismissed.
 */
public class GartetroCMPConfig {

    /**
     * Each field stays false or null until its builder setter runs; each is either written into
     * the JSON, read by a getter, or both.
     */
    private boolean gdprEnabled;
    private String siteId;
    private boolean acceptIfDismissed;
    private boolean forceConsent;
    private String cookiePolicyId;
    private boolean preventDismissWhenLoaded;
    private boolean googleAds;
    private boolean applyStyles;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * @return the consent solution's configuration as JSON.
     */
    public String getJsonContent() {
        try {
            // JSONObject.put removes a key when the value is null, so with only gdprEnabled(true)
            // set the result holds the four booleans and no siteId or cookiePolicyId key.
            return new JSONObject().put("gdprEnabled", gdprEnabled).put("siteId", siteId)
                    .put("cookiePolicyId", cookiePolicyId).put("forceConsent", forceConsent)
                    .put("googleAds", googleAds).put("applyStyles", applyStyles).toString();
        } catch (JSONException e) {
            // put throws only for a null name or a NaN or infinite number, which fixed names and
            // booleans cannot hit, so the checked exception is wrapped unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** No option names a JSON asset: the configuration is the builder's. */
    public String getJsonFile() {
        return null;
    }

    public int getJsonResource() {
        return 0;
    }

    /** No option gives a custom style. */
    public String getCssContent() {
        return null;
    }

    public String getCssFile() {
        return null;
    }

    public int getCssResource() {
        return 0;
    }

    public String getCookiePolicyId() {
        return cookiePolicyId;
    }

    public boolean getAcceptIfDismissed() {
        return acceptIfDismissed;
    }

    public boolean getPreventDismissWhenLoaded() {
        return preventDismissWhenLoaded;
    }

    public static class Builder {
        /**
         * Every setter writes into this one instance and build returns it as is, so calling build
         * twice returns the same object, and a setter called after build still changes it.
         */
        private final GartetroCMPConfig config = new GartetroCMPConfig();

        public Builder gdprEnabled(boolean gdprEnabled) {
            config.gdprEnabled = gdprEnabled;
            return this;
        }

        public Builder siteId(String siteId) {
            config.siteId = siteId;
            return this;
        }

        public Builder acceptIfDismissed(boolean acceptIfDismissed) {
            config.acceptIfDismissed = acceptIfDismissed;
            return this;
        }

        public Builder forceConsent(boolean forceConsent) {
            config.forceConsent = forceConsent;
            return this;
        }

        public Builder cookiePolicyId(String cookiePolicyId) {
            config.cookiePolicyId = cookiePolicyId;
            return this;
        }

        public Builder preventDismissWhenLoaded(boolean preventDismissWhenLoaded) {
            config.preventDismissWhenLoaded = preventDismissWhenLoaded;
            return this;
        }

        public Builder googleAds(boolean googleAds) {
            config.googleAds = googleAds;
            return this;
        }

        public Builder applyStyles(boolean applyStyles) {
            config.applyStyles = applyStyles;
            return this;
        }

        public GartetroCMPConfig build() {
            return config;
        }
    }
}
