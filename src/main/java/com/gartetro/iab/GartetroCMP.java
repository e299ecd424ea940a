/*
 * Static entry point to the consent notice. askConsent shows the notice only when no preferences
 * JSON is kept or the saved consent is older than the configuration's invalidateConsentBefore.
 * editConsent always shows it. showNotice hosts the consent page in a translucent dialog whose
 * WebView talks to a CSWebViewDelegate. That delegate saves the received consent, closes the
 * dialog and sends links to an ACTION_VIEW intent.
 */
package com.gartetro.iab;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.gartetro.iab.internal.GartetroCMPInternal;
import com.gartetro.iab.internal.client.CSWebViewDelegate;
import com.gartetro.iab.sdk.R;
import com.gartetro.iab.storage.CMPStorageV2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the consent management: shows the consent solution's notice and keeps the consent it expresses.
 */
public class GartetroCMP {

    /**
     * Both stay null until initialize runs, so every other method here needs that call to come
     * first.
     */
    private static GartetroCMPConfig config;
    private static CMPStorageV2 storage;

    public static void initialize(Context context, GartetroCMPConfig config) {
        GartetroCMP.config = config;
        GartetroCMPInternal.initialize(context);
        storage = new CMPStorageV2(context.getApplicationContext());
    }

    public static void registerChangeListener(GartetroCMPChangeListener listener) {
        GartetroCMPInternal.registerChangeListener(listener);
    }

    public static CMPStorageV2 getStorage() {
        return storage;
    }

    /**
     * Shows the notice when no consent is saved or the saved one has been invalidated.
     */
    public static void askConsent(Context context) {
        // Short-circuits: the timestamp check, which parses the JSON configuration, runs only when
        // preferences JSON is already kept.
        if (!GartetroCMPInternal.hasPreferencesJson() || shouldGetConsentForInvalidateConsentBefore()) {
            showNotice(context);
        }
    }

    /**
     * Shows the notice with the saved preferences, so that the user can change them.
     */
    public static void editConsent(Context context) {
        showNotice(context);
    }

    public static void showCookiePolicy(Context context) {
        openUrl(context, Uri.parse(context.getString(R.string.gartetro_cookie_policy_url) + config.getCookiePolicyId()));
    }

    /**
     * @return true when the consent solution's configuration has invalidateConsentBefore (epoch milliseconds)
     * and the saved consent is older.
     */
    public static boolean shouldGetConsentForInvalidateConsentBefore() {
        try {
            // optLong gives 0 when the key is absent, and the stored timestamp also defaults to 0,
            // so 0 < 0 is false and no new consent is asked. With before = 1000 and a consent
            // saved at 900, the result is true.
            long before = new JSONObject(GartetroCMPInternal.getJsonConfig(config)).optLong("invalidateConsentBefore");
            return storage.getConsentTimestamp() < before;
        } catch (JSONException e) {
            return false;
        }
    }

    private static void showNotice(final Context context) {
        final WebView webView = new WebView(context);
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        final CSWebViewDelegate delegate = new CSWebViewDelegate(context, webView, config) {
            @Override
            protected void receivedConsent(String consent) {
                // Passes the current wall-clock time in epoch milliseconds along with the consent,
                // before the dialog closes.
                GartetroCMPInternal.saveConsent(consent, System.currentTimeMillis());
                dialog.dismiss();
            }

            @Override
            protected void onError(String description) {
                dialog.dismiss();
            }

            @Override
            protected void openExternalLink(Uri uri) {
                openUrl(context, uri);
            }

            @Override
            protected void openLink(String link) {
                openUrl(context, Uri.parse(link));
            }
        };
        webView.getSettings().setJavaScriptEnabled(true);
        // Must precede loadUrl, because a JavaScript interface becomes visible to pages only from
        // the next load; the page reaches it as gartetro_sdk.
        webView.addJavascriptInterface(delegate, "gartetro_sdk");
        webView.setWebViewClient(delegate);
        dialog.setContentView(webView);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so the dialog is not cancelled. Any other
                // key, or back when the delegate does not prevent dismissal, goes to the dialog's
                // default handling, where back cancels it.
                return keyCode == KeyEvent.KEYCODE_BACK && delegate.checkPreventDismissWhenLoaded();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // On cancel, the notice is closed through the delegate only when canAccept allows
                // it; otherwise the dialog just goes away.
                if (delegate.canAccept()) {
                    delegate.closeNotice();
                }
            }
        });
        dialog.show();
        webView.loadUrl(context.getString(R.string.gartetro_consent_url));
    }

    private static void openUrl(Context context, Uri uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
