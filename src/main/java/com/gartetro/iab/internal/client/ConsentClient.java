/*
 * Loads a consent page into an off-screen WebView with JavaScript enabled and reports what it
 * yields to a caller-supplied Callback. A single delegate object is both the WebViewClient and the
 * JavaScript bridge, built as a chain of subclasses over CSWebViewDelegate. Each subclass adds
 * URL-override or error handling, and the base subclass forwards consent and errors to the shared
 * callback field. Each get() call replaces that field.
 */
package com.gartetro.iab.internal.client;

import android.content.Context;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.gartetro.iab.GartetroCMPConfig;

public class ConsentClient {

    private final WebView webView;
    /**
     * One field serves every event from every load, so after a second get() any late events from
     * the first load reach the new callback.
     */
    private Callback callback;

    public ConsentClient(Context context, GartetroCMPConfig config) {
        webView = new WebView(context.getApplicationContext());
        CSWebViewDelegate webViewDelegate = getWebViewDelegate(context, webView, config);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the delegate under the name "gartetro_sdk".
        webView.addJavascriptInterface(webViewDelegate, "gartetro_sdk");
        webView.setWebViewClient(webViewDelegate);
    }

    public void get(String url, Callback callback) {
        // Set before loadUrl so that events fired during this load find the callback.
        this.callback = callback;
        webView.loadUrl(url);
    }

    private CSWebViewDelegate getWebViewDelegate(Context context, WebView webView, GartetroCMPConfig config) {
        return new WebViewDelegateM(context, webView, config);
    }

    private class WebViewDelegateM extends WebViewDelegateL {
        public WebViewDelegateM(Context context, WebView webView, GartetroCMPConfig config) {
            super(context, webView, config);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP error responses and load failures are both passed on as the request URL, not as
            // the error details.
            handleError(request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            handleError(request.getUrl().toString());
        }
    }

    private class WebViewDelegateL extends WebViewDelegate {
        public WebViewDelegateL(Context context, WebView webView, GartetroCMPConfig config) {
            super(context, webView, config);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleOverrideUrlLoading(view, String.valueOf(request.getUrl()));
        }
    }

    private class WebViewDelegate extends CSWebViewDelegate {

        public WebViewDelegate(Context context, WebView webView, GartetroCMPConfig config) {
            super(context, webView, config);
        }

        @Override
        protected void receivedConsent(String consent) {
            // Events that arrive before any get() call are dropped.
            if (callback != null) {
                callback.receivedConsent(consent);
            }
        }

        @Override
        protected void onError(String description) {
            if (callback != null) {
                callback.onError(description);
            }
        }

    }

    public interface Callback {

        void receivedConsent(String consent);
        void onError(String failingUrl);
    }
}
