/*
 * Passes the page's showSurvey and restart calls to the SurveyEventListener. Only annotated
 * methods are callable from JavaScript, and they run on a WebView background thread.
 */
package com.ixtazo.lib.ersdk.bridge;

import android.webkit.JavascriptInterface;

/**
 * The "ERNative" interface of the SDK's web view.
 */
public class SurveyEventBridge {

    private final SurveyEventListener listener;

    public SurveyEventBridge(SurveyEventListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void showSurvey(long surveyId, String surveyData, boolean isCancelable) {
        listener.onShowSurvey(surveyId, surveyData, isCancelable);
    }

    @JavascriptInterface
    public void restart() {
        listener.onRestart();
    }
}
