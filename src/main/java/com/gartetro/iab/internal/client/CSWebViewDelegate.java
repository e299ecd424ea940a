package com.gartetro.iab.internal.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartetro.iab.GartetroCMP;
import com.gartetro.iab.GartetroCMPConfig;
import com.gartetro.iab.internal.GartetroCMPInternal;
import com.gartetro.iab.internal.storage.InternalCMPStorage;
import com.gartetro.iab.internal.utils.AssetReader;
import com.gartetro.iab.sdk.R;

import java.util.Locale;

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class CSWebViewDelegate extends WebViewClient {

    private final String script;
    private final String customStyle;
    private final String customConfig;
    private final String preferencesJson;

    private final Handler handler = new Handler();

    private final WebView webView;
    private final GartetroCMPConfig config;

    private boolean csIsReady;

    public CSWebViewDelegate(Context context, WebView webView, GartetroCMPConfig config) {
        this.webView = webView;
        this.config = config;

        script = new AssetReader(context).loadRawResource(R.raw.gartetro_javascript);
        customStyle = GartetroCMPInternal.getCustomStyle(config);
        customConfig = GartetroCMPInternal.getJsonConfig(config);
        preferencesJson = new InternalCMPStorage(context).getPreferencesJson().replaceAll("([\r\n])", " ");
    }

    /**
     * Indicates if the view can be dismissed, always true except when a dismiss counts as an accept
     * and the CS is ready.
     *
     * @return if the window can be dismissed.
     */
    public boolean canClose() {
        return !(config.getAcceptIfDismissed() == true && csIsReady == true);
    }

    public boolean checkPreventDismissWhenLoaded() {
        if (csIsReady == true) {
            return config.getPreventDismissWhenLoaded();
        } else {
            return false;
        }
    }

    public boolean getPreventDismissWhenLoaded() {
        return config.getPreventDismissWhenLoaded();
    }


    /**
     * Indicates if the actual view state supports a dismiss as an accept of the consent.
     *
     * @return true if it is possible for the client application to dismiss the popup and consider
     * the result as an accept.
     */
    public boolean canAccept() {
        return config.getAcceptIfDismissed() && csIsReady;
    }

    public void closeNotice() {
        executeScript("window.closeNotice();");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("GartetroIAB", "Page started: " + url);
    }

    /**
     * Called by the web view when the loading of content has finished.
     *
     * @param view the view that requested the page.
     * @param url  the url for which the page was requested.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        Log.d("GartetroIAB", "Page finished: " + url);
        injectStyle();
    }

    /**
     * Called when an user click on an URL inside the web view.
     *
     * @param view the web view instance.
     * @param url  the Url that the user has clicked.
     * @return if true the url has been overridden, false otherwise.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleOverrideUrlLoading(view, url);
    }

    protected abstract void receivedConsent(String consent);

    protected boolean handleOverrideUrlLoading(WebView view, String url) {
        if (url == null) return false;

        Uri uri;

        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            return false;
        }

        if ("consent".equals(uri.getScheme())) {
            handleCustomUrl(uri);
        } else if (!isGartetroHost(uri.getHost())) {
            openExternalLink(uri);
            return true;
        } else {
            return false;
        }

        return true;
    }

    private static boolean isGartetroHost(String host) {
        if (host == null) return false;
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals("gartetro.com") || h.endsWith(".gartetro.com");
    }

    protected void openExternalLink(Uri uri) {
        // Default do nothing, to be changend from implementing classes.
    }

    protected void onError(String description) {
        // Default do nothing, to be changend from implementing classes.
    }

    protected void onLargePopup() {
        // Default do nothing, to be changend from implementing classes.
    }

    protected void onSmallPopup() {
        // Default do nothing, to be changend from implementing classes.
    }

    protected void openLink(String link) {
        // Default do nothing, to be changend from implementing classes.
    }

    private void handleCustomUrl(Uri uri) {
        String host = uri.getHost();

        if ("link".equalsIgnoreCase(host)) {
            String linkUrl = uri.getQueryParameter("url");
            openLink(linkUrl);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.d("GartetroIAB", "SSL Error for url "+error.getUrl() + ": " + error.toString());
        handleError(error.getUrl());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.d("GartetroIAB", "Received Error for url "+failingUrl + ": " + description);
        handleError(failingUrl);
    }

    protected void handleError(String failingUrl) {
        if (!failingUrl.contains("favicon.ico")) {
            onError(failingUrl);
        }
    }

    private void injectStyle() {
        if (customStyle != null) {
            executeScript("sdk_injectStyle('" + customStyle.replace("'", "\\'") + "');");
        }
    }

    private void executeScript(final String code) {
        webView.evaluateJavascript(script+" "+code, null);
    }

    private void handleEmit(String event, String data) {
        Log.d("GartetroIAB", "received event from JS: "+event);

        switch(event) {
            case "jsready":
                handleJsReady();
                break;
            case "csready":
                handleCsReady();
                break;
            case "onPreferenceExpressed":
                handlePreferenceExpressed(data);
                break;
        }
    }

    private void handlePreferenceExpressed(String data) {
        Log.d("GartetroIAB", "Preference expressed:\n"+data);
        receivedConsent(data);
    }

    private void handleJsReady() {
        Log.d("GartetroIAB", "JS ready");
        Log.d("GartetroIAB", "setting CS Configuration: "+customConfig);

        if (GartetroCMP.shouldGetConsentForInvalidateConsentBefore() || GartetroCMPInternal.getPendingTask("ACCEPT") || GartetroCMPInternal.getPendingTask("REJECT")) {
            executeScript("window.setCSConfiguration("+customConfig+");window.setPreference();");
        } else {
            executeScript("window.setCSConfiguration("+customConfig+");window.setPreference("+preferencesJson+");");
        }
    }

    private void handleCsReady() {
        csIsReady = true;
    }

    /**
     * Bridge called by the CS JavaScript to send an event without an argument.
     *
     * @param event the event sent by the JS.
     */
    @JavascriptInterface
    public void emit(String event) {
        emit(event, null);
    }

    /**
     * Bridge called by the CS JavaScript to send an event; the event is handled on the handler's thread.
     *
     * @param event the event sent by the JS (jsready, csready and onPreferenceExpressed are handled).
     * @param data  the argument of the event call.
     */
    @JavascriptInterface
    public void emit(final String event, final String data) {
        Log.d("GartetroIAB", "emit: "+"event="+event+", param="+data);

        handler.post(new Runnable() {
            @Override
            public void run() {
                handleEmit(event, data);
            }
        });
    }

    @JavascriptInterface
    public void largePopup() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onLargePopup();
            }
        });
    }

    @JavascriptInterface
    public void smallPopup() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onSmallPopup();
            }
        });
    }
}
