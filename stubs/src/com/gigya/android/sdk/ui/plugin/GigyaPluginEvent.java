// Stand-in for the Gigya Android SDK's GigyaPluginEvent (not served by the registry): a screen-set event's data.
package com.gigya.android.sdk.ui.plugin;

import org.json.JSONObject;

public class GigyaPluginEvent {
    private final JSONObject data;

    public GigyaPluginEvent(JSONObject data) {
        this.data = data;
    }

    public String asJson() {
        return data.toString();
    }
}
