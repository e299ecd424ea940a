/*
 * Stats handler that starts the AppsFlyer SDK when it is constructed and reacts to consent changes
 * by enabling the SDK's debug logging. Its tracking overrides send nothing: maps come back empty,
 * and URLs and query strings are returned unchanged.
 */
package it.taldalor.edicola.utils

import android.app.Application
import android.content.Context

import com.appsflyer.AppsFlyerLib

import it.taldalor.edicola.DSApplication

class AppsFlyerStatsHandler(application: Application, subscriptionHandler: CustomSubscriptionHandler, private val privacyHandler: PrivacyHandler, private val settings: Settings) : StatsHandler(application, subscriptionHandler), OnConsentsChangedListener {

    init {

        // The key is read from the global DSApplication.settings config vars, not from the
        // settings passed in, so construction depends on that global being set.
        AppsFlyerLib.getInstance().init(DSApplication.settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_APPSFLYER_KEY), null, application)
    }

    override fun handleConsents(allConsentsGiven: Boolean) {
        // Passing false leaves debug logging as it was, since only true is acted on.
        setAppsFlyerEnabled(allConsentsGiven)
    }

    // Only turns on AppsFlyer debug logging when consent is given.
    private fun setAppsFlyerEnabled(status: Boolean) {
        if (status) {
            AppsFlyerLib.getInstance().setDebugLog(true)
        }
    }

    override fun getSSOTransactionTrackingParams(startingPurchaseParams: Map<String, Any>): Map<String, String> {
        return emptyMap()
    }

    override fun getTrackingWebviewInterfaces(context: Context): Map<String, Any> {
        return emptyMap()
    }

    override fun addOpenIssueTrackingParams(queryParams: String): String {
        return queryParams
    }

    override fun trackAction(key: String, payload: Map<String, Any>) {
    }

    override fun trackPage(key: String, payload: Map<String, Any>) {
    }

    override fun initTrackingOnResume() {
    }


    override fun addTrackingParamsToUrl(url: String): String {
        return url
    }
}
