// Stand-in for Gigya's native screen-set, Nss and its Builder (not served by the registry): show draws nothing;
// it stands as the shown screen-set of the stand-in Gigya, so a test's sign-in reaches onScreenSuccess of the
// initial route with the action "login".
package com.gigya.android.sdk.nss;

import android.content.Context;

import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaPluginCallback;
import com.gigya.android.sdk.account.models.GigyaAccount;
import com.gigya.android.sdk.nss.bloc.events.NssScreenEvents;

import java.util.HashMap;

public final class Nss {
    private Nss() {}

    public static final class Builder {
        private final String screenSetId;
        private String initialRoute;
        private NssEvents<GigyaAccount> events;

        Builder(String screenSetId) {
            this.screenSetId = screenSetId;
        }

        public Builder initialRoute(String route) {
            initialRoute = route;
            return this;
        }

        @SuppressWarnings("unchecked")
        public Builder events(NssEvents<? extends GigyaAccount> events) {
            this.events = (NssEvents<GigyaAccount>) events;
            return this;
        }

        /** No screen is drawn, so no screen loads: the screen's events are not called. */
        public Builder eventsFor(String screenId, NssScreenEvents screenEvents) {
            return this;
        }

        public void show(Context context) {
            Gigya.getInstance(GigyaAccount.class).showScreenSet(screenSetId, true, new HashMap<>(),
                    new GigyaPluginCallback<GigyaAccount>() {
                        @Override
                        public void onLogin(GigyaAccount account) {
                            if (events != null) events.onScreenSuccess(initialRoute, "login", account);
                        }
                    });
        }
    }
}
