/*
 * Exposes five @JavascriptInterface methods, each passing its arguments unchanged to the
 * SurveyActionListener. Calls arrive on a WebView background thread, not the main thread, so a
 * listener that touches views must post to it.
 */
package com.ixtazo.lib.ersdk.bridge;

import android.webkit.JavascriptInterface;

/**
 * The "SurveyNative" interface of the survey's web view.
 */
public class SurveyActionBridge {

    private final SurveyActionListener listener;

    public SurveyActionBridge(SurveyActionListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void rateApp() {
        listener.onRateApp();
    }

    @JavascriptInterface
    public void cancelSurvey(long surveyId) {
        listener.onCancelSurvey(surveyId);
    }

    @JavascriptInterface
    public void cancelSurveyWithReason(long surveyId, String reason) {
        listener.onCancelSurveyWithReason(surveyId, reason);
    }

    @JavascriptInterface
    public void submitSurvey(String data) {
        listener.onSubmitSurvey(data);
    }

    @JavascriptInterface
    public void email(String json) {
        listener.onEmail(json);
    }
}
