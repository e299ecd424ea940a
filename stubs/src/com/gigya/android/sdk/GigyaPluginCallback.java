// Stand-in for the Gigya Android SDK's GigyaPluginCallback (not served by the registry): the screen-set events
// the app listens to; the stand-in Gigya reports onLogin when a test signs an account in.
package com.gigya.android.sdk;

import com.gigya.android.sdk.ui.plugin.GigyaPluginEvent;

public abstract class GigyaPluginCallback<T> {
    public void onHide(GigyaPluginEvent event, String reason) {}

    public void onError(GigyaPluginEvent event) {}

    public void onCanceled() {}

    public void onConnectionAdded() {}

    public void onLogin(T account) {}

    public void onLogout() {}
}
