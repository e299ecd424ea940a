// Stand-in for the Gigya Android SDK's GigyaAccount (not served by the registry): the account's uid and profile,
// filled and saved by Gson as the app's account cache does ({"uid": …, "profile": {"firstName", "lastName", "email"}}).
package com.gigya.android.sdk.account.models;

public class GigyaAccount {
    private String uid;
    private Profile profile;

    public String getUid() {
        return uid;
    }

    public Profile getProfile() {
        return profile;
    }
}
