// Stand-in for Gigya's native screen-set per-screen events, NssScreenEvents (not served by the registry).
package com.gigya.android.sdk.nss.bloc.events;

public class NssScreenEvents {
    public void screenDidLoad() {}
}
