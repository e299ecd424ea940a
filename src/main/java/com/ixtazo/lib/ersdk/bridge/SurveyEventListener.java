package com.ixtazo.lib.ersdk.bridge;

/**
 * Told by the JavaScript SDK when a survey is to be shown or the SDK is to be restarted.
 */
public interface SurveyEventListener {

    void onShowSurvey(long surveyId, String surveyData, boolean isCancelable);

    void onRestart();
}
