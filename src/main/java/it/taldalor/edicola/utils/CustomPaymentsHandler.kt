/*
 * Supplies payment settings from CustomSettings: the landing-page regexp, and a paywall URL that
 * falls back to a second config var.
 */
package it.taldalor.edicola.utils

import android.app.Application

class CustomPaymentsHandler(application: Application, var customSettings: CustomSettings):PaymentsHandler(application) {
    override fun paymentLandingPageRegExp():String{
        // A missing regexp becomes an empty string, so callers always receive a String.
        return customSettings.getRegexp(CustomSettings.CONFIG_VAR_REGEXP_PAYMENTS_PAGE) ?: ""
    }

    override fun getTemplatePaywallUrl(): String {

        var url = customSettings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_SSO_PAYWALL_G52)
        // The G52 paywall URL takes priority; the plain SSO paywall var is read only when the
        // first one is empty.
        if(url.isEmpty()){
            url = customSettings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_SSO_PAYWALL)
        }
        return url

    }

}
