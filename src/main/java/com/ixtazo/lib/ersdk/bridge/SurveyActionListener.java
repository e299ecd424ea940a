package com.ixtazo.lib.ersdk.bridge;

/**
 * Told by the survey page what the user did.
 */
public interface SurveyActionListener {

    void onRateApp();

    void onCancelSurvey(long surveyId);

    void onCancelSurveyWithReason(long surveyId, String reason);

    void onSubmitSurvey(String data);

    /**
     * @param json an EmailPayload.EmailMessage
     */
    void onEmail(String json);
}
