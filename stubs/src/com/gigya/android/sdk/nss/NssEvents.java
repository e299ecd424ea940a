// Stand-in for Gigya's native screen-set events, NssEvents (not served by the registry).
package com.gigya.android.sdk.nss;

import com.gigya.android.sdk.network.GigyaError;

public abstract class NssEvents<T> {
    public void onError(String screenId, GigyaError error) {}

    public void onCancel() {}

    public void onScreenSuccess(String screenId, String action, T accountObj) {}
}
