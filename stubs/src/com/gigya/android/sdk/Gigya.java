// Stand-in for the Gigya (SAP Customer Data Cloud) Android SDK's Gigya (not served by the registry): a sign-in
// stand-in. Nobody is signed in until a test's own call to signIn; screen-sets show nothing, and the one last
// shown (web or native) is told of that sign-in. getAccount answers the signed-in account or an error; logout ends it.
package com.gigya.android.sdk;

import android.app.Application;

import com.gigya.android.sdk.account.models.GigyaAccount;
import com.gigya.android.sdk.api.GigyaApiResponse;
import com.gigya.android.sdk.network.GigyaError;

import java.util.Map;

public final class Gigya<T extends GigyaAccount> {
    private static final int NOT_LOGGED_IN = 403005;
    private static Gigya<? extends GigyaAccount> instance;
    private GigyaAccount account;
    private GigyaPluginCallback<T> shownScreenSet;

    private Gigya() {}

    public static void setApplication(Application application) {}

    @SuppressWarnings("unchecked")
    public static synchronized <A extends GigyaAccount> Gigya<A> getInstance(Class<A> accountClass) {
        if (instance == null) instance = new Gigya<A>();
        return (Gigya<A>) instance;
    }

    /** A test's own sign-in: the account becomes the session's, and a screen-set on show reports the login. */
    @SuppressWarnings("unchecked")
    public static void signIn(GigyaAccount account) {
        Gigya<GigyaAccount> gigya = getInstance(GigyaAccount.class);
        gigya.account = account;
        GigyaPluginCallback<GigyaAccount> callback = gigya.shownScreenSet;
        gigya.shownScreenSet = null;
        if (callback != null) callback.onLogin(account);
    }

    public void init(String apiKey, String apiDomain) {}

    public boolean isLoggedIn() {
        return account != null;
    }

    @SuppressWarnings("unchecked")
    public void getAccount(GigyaCallback<T> callback) {
        if (account != null) callback.onSuccess((T) account);
        else callback.onError(new GigyaError(NOT_LOGGED_IN, "Not logged in"));
    }

    public void logout(GigyaCallback<GigyaApiResponse> callback) {
        account = null;
        callback.onSuccess(new GigyaApiResponse());
    }

    public void showScreenSet(String screenSet, boolean fullScreen, Map<String, ?> params,
                              GigyaPluginCallback<T> callback) {
        shownScreenSet = callback;
    }
}
