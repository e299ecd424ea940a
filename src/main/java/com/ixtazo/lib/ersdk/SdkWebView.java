package com.ixtazo.lib.ersdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixtazo.lib.ersdk.download.SdkDownloader;
import com.ixtazo.lib.ersdk.bridge.SurveyEventBridge;
import com.ixtazo.lib.ersdk.bridge.SurveyEventListener;
import com.ixtazo.lib.ersdk.common.Logger;
import com.ixtazo.lib.ersdk.common.SdkFiles;
import com.ixtazo.lib.ersdk.common.Utils2;
import com.ixtazo.lib.ersdk.elements.EventData;
import com.ixtazo.lib.ersdk.elements.EventType;
import com.ixtazo.lib.ersdk.elements.devicecontext.DeviceContext;
import com.ixtazo.lib.ersdk.elements.userdata.UserData;
import com.ixtazo.lib.ersdk.survey.SurveyActivity;

import java.io.IOException;
import java.util.Date;

/**
 * This class shows the WebView and handles the connection to it.
 */
public class SdkWebView implements SurveyEventListener {

    private final static String TAG = "ErSDK.Webview";

    /**
     * serializeNulls keeps null fields as JSON null instead of dropping them. The same Gson also
     * quotes and escapes the strings that are pasted into scripts.
     */
    private final Gson gson;
    private WebView webView;
    private Context context;
    private String erTag;
    /**
     * Null until the first load. It is then reset at the end of each loadJavascriptSdk call, and
     * ErSDK reads it through getLoadedDate.
     */
    private Date loadedDate;
    /**
     * The listener from the most recent loadJavascriptSdk call, which onPageFinished reads later.
     * onRestart passes null, so a restarted load reports to no one.
     */
    private ErSdkLoadingListener loadListener;

    public SdkWebView(Context context) {
        this.context = context;
        webView = new WebView(this.context);
        gson = new GsonBuilder().serializeNulls().create();
    }

    /**
     * A null debugUrl becomes an empty string, so the tag always carries a string stream URL.
     */
    private void initJavascript(String erTag, boolean debug, String debugUrl) {
        Logger.debug(TAG, "sdkJavascriptInit()");

        ErTag tag = new ErTag(erTag);
        tag.setDebug(debug);
        String d = "";
        if (debugUrl != null) {
            d = debugUrl;
        }
        tag.setDebugStreamURL(d);

        // The tag's JSON is pasted in as an object literal argument.
        String js = "javascript:TwipeER.initialize(" + gson.toJson(tag) + ")";
        runJavascript(js);
    }

    private void cancelSurveyJs(long surveyId) {
        Logger.debug(TAG, "sdkJavascriptCancelSurvey()");
        // surveyId is a long, so it is appended as a bare numeric literal with no quoting.
        String js = "javascript:TwipeER.cancelSurvey(" + surveyId + ")";
        runJavascript(js);
    }


    /**
     * eventDataJson must already be a comma-separated argument list, as built by track, not a
     * single value.
     */
    private void trackJs(String eventDataJson) {
        Logger.debug(TAG, "sdkJavascriptTrack()");
        String js = "javascript:TwipeER.track(" + eventDataJson + ")";
        runJavascript(js);
    }

    private void submitSurveyJs(String surveyData) {
        Logger.debug(TAG, "sdkJavascriptSubmitSurvey()");
        // the data is passed as an escaped JavaScript string literal
        String js = "javascript:TwipeER.submitSurvey(" + gson.toJson(String.valueOf(surveyData)) + ")";
        runJavascript(js);
    }

    private void resetStorageJs() {
        Logger.debug(TAG, "sdkJavascriptResetStorage()");
        String js = "javascript:TwipeER.resetStorage()";
        runJavascript(js);
    }

    //******************************************************************************************************************************************
    // Protected methods to access the shared WebView
    //******************************************************************************************************************************************
    protected void initWebView() {
        Logger.debug(TAG, "initSdkWebview()");
        // we want JavaScript to run in the webview
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE ignores the HTTP cache, so every resource is fetched from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // we want the webview to cache HTML5 data
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setAllowFileAccess(true);
        // Remote WebView debugging is switched on only when the app's FLAG_DEBUGGABLE bit is set.
        WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        if (Utils2.isEnabled()) {
            webView.getSettings().setAllowContentAccess(true);
        }
        webView.getSettings().setBlockNetworkLoads(false);

        if (Utils2.isSupported()) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug(TAG, "shouldOverrideUrlLoading " + url);
                // Returning false lets the WebView load every URL itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                Logger.debug(TAG, "page started " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug(TAG, "page finished " + url);
                // initialize JS
                if (url.equals("file:///android_asset/dre_index.html")) {
                    initJavascript(erTag, ErSDK.isDebugEnabled(), ErSDK.getDebugUrl());
                    if (loadListener != null) {
                        loadListener.onLoadFinished();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Logger.warn(TAG, "error code:" + errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Logger.debug(TAG, "onLoadResource: " + url);
                super.onLoadResource(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                Logger.debug(TAG, "onConsoleMessage " + message.message());
                // Returning true marks the message as handled, so it goes only to Logger.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Logger.debug(TAG, "onJsAlert " + message);
                // Confirming at once dismisses the alert without showing any dialog, so the page's
                // script continues.
                result.confirm();
                return true;
            }
        });

        // The page reaches native code under the name ERNative. The bridge is built with this
        // object, which is the SurveyEventListener.
        webView.addJavascriptInterface(new SurveyEventBridge(this), "ERNative");
    }


    protected void cancelSurvey2(long surveyId) {
        Logger.debug(TAG, "cancelSurvey()");
        cancelSurveyJs(surveyId);
    }

    protected void cancelSurveyWithReason(long surveyId, String reason) {
        Logger.debug(TAG, "sdkJavascriptCancelSurvey()");
        // the reason is passed as an escaped JavaScript string literal
        String js = "javascript:TwipeER.cancelSurvey(" + surveyId + "," + gson.toJson(String.valueOf(reason)) + ")";
        runJavascript(js);
    }

    @Override
    public void onShowSurvey(long surveyId, String surveyData, boolean isCancelable) {
        Logger.debug(TAG, "showSurvey()");

        // If the index file is missing, the survey is logged and dropped, and no activity starts.
        if (!SdkFiles.getIndexFile(context).exists()) {
            Logger.error(TAG, "Survey index.html does not exist!");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_SURVEY_DATA", surveyData);
        bundle.putLong("BUNDLE_SURVEY_ID", surveyId);
        bundle.putBoolean("BUNDLE_SURVEY_CANCELABLE", isCancelable);

        Intent surveyIntent = new Intent(context, SurveyActivity.class);
        // The context is not an Activity here, so NEW_TASK is needed to start one. CLEAR_TOP
        // reuses a SurveyActivity already in the task, and NO_HISTORY drops it from the back stack
        // once the user leaves.
        surveyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        surveyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        surveyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        surveyIntent.putExtras(bundle);

        context.startActivity(surveyIntent);
    }

    protected void track(EventType eventType, EventData eventData, String categoryTag, String eventTag, UserData userData, DeviceContext deviceContext) {
        Logger.debug(TAG, "track:" + eventType + ", " + categoryTag + ", " + eventTag);

        // Builds six arguments in a fixed order: the enum name in quotes, the eventData JSON, the
        // category and event tags as strings, the userData JSON and the deviceContext JSON. For
        // example, type X with null tags gives "X", {...}, "null", "null", {...}, {...}.
        StringBuffer sb = new StringBuffer();
        sb.append("\"").append(eventType.name()).append("\", ");
        sb.append(gson.toJson(eventData)).append(", ");
        sb.append(gson.toJson(String.valueOf(categoryTag))).append(", ").append(gson.toJson(String.valueOf(eventTag))).append(", ");
        sb.append(gson.toJson(userData)).append(", ");
        sb.append(gson.toJson(deviceContext));

        trackJs(sb.toString());
    }

    protected void runJavascript(String js) {
        Logger.debug(TAG, "runJavascript: " + js);
        // Nothing runs if webView is null.
        if (webView == null) {
            return;
        }
        webView.loadUrl(js);
    }

    protected void loadJavascriptSdk(String erTag, final ErSdkLoadingListener listener) throws IOException {
        Logger.debug(TAG, "loadJavascriptSDK(): " + erTag);

        // Stored before loading because onPageFinished reads it later, from the WebView's
        // callback.
        loadListener = listener;

        if (listener != null) {
            listener.onLoadStarted();
        }

        // The comparison ignores case, so a change from "ABC" to "abc" keeps storage. The first
        // load, while this.erTag is null, never resets. The reset script runs in the page that is
        // loaded at that moment, before the new page replaces it.
        if (this.erTag != null && !this.erTag.toLowerCase().equals(erTag.toLowerCase())) {
            // The tag has changed, so it needs caches to be flushed
            Logger.debug(TAG, "ErTAG changed, flush data!");
            resetStorageJs();
        }
        this.erTag = erTag;

        // If reading the asset returns null, the placeholder step is skipped.
        String html = Utils2.readAssetText("dre_index.html", context);
        if (html != null) {
            html = html.replace("@DRE_SDK_PATH@", SdkDownloader.getInstance(context).getSdkUrl());
        }

        // The base URL must match the string checked in onPageFinished, or initialization never
        // runs.
        webView.loadDataWithBaseURL("file:///android_asset/dre_index.html", html, "text/html", "UTF-8", null);

        // This records the time the load was requested, not the time it finished.
        loadedDate = new Date();
    }

    protected void resetStorage2() {
        Logger.debug(TAG, "resetStorage()");
        resetStorageJs();
    }

    protected void submitSurvey2(String surveyData) {
        Logger.debug(TAG, "submitSurvey()");
        submitSurveyJs(surveyData);
    }

    public Date getLoadedDate() {
        return loadedDate;
    }

    @Override
    public void onRestart() {
        Logger.debug(TAG, "restart()");
        // Reloads with the stored tag only while ErSDK's static flag says there is internet
        // access. That flag is updated on connectivity changes.
        if (ErSDK.hasInternetAccess()) {
            try {
                loadJavascriptSdk(erTag, null);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            Logger.error(TAG, "SDK has no internet access, restart is skipped!");
        }
    }
}
