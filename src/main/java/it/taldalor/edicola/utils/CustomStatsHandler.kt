/*
 * Fans tracking calls out to up to four analytics back ends and merges what they return. The twipe
 * handler is always built. The WebTrekk, Firebase Analytics and AppsFlyer handlers are built only
 * when their service config var equals "true" at construction, and every delegation skips a
 * handler that is null. Page and action events go out on a new IO coroutine in a fixed order. URL
 * and query decoration comes from WebTrekk alone, and map results are merged so that later
 * handlers overwrite earlier keys. Nielsen measurement is set up separately on resume, straight
 * from config vars.
 */
package it.taldalor.edicola.utils

import android.app.Application
import android.content.Context

import com.google.firebase.analytics.FirebaseAnalytics
import com.nielsen.app.sdk.AppSdk
import com.ixtazo.lib.ersdk.ErSDK

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.repositories.HydraRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

class CustomStatsHandler(application: Application, subscriptionHandler: CustomSubscriptionHandler, hydraRepository: HydraRepository, privacyHandler: PrivacyHandler, val settings: Settings, profileHandler: ProfileHandler) : StatsHandler(application, subscriptionHandler), OnConsentsChangedListener, OnUserLoginStatusChanged {

    val twipeStatsHandler: TwipeStatsHandler
    val webTrekkStatsHandler: WebTrekkStatsHandler?
    val analyticsStatsHandler: AnalyticsStatsHandler?
    val appsFlyerStatsHandler: AppsFlyerStatsHandler?
    val _analyticsEnabled = DSApplication.settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_ANALYICS_ENABLED)
    val _appsFlyerEnabled = DSApplication.settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_APPSFLYER_ENABLED)
    val _webtrekkEnabled = DSApplication.settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_WEBTREKK_ENABLED)

    init {
        twipeStatsHandler = TwipeStatsHandler(application, subscriptionHandler, privacyHandler, settings, ErSDK.getInstance(application))
        // The comparison is an exact string match, so "TRUE" or an empty value leaves the handler
        // null.
        webTrekkStatsHandler = if (_webtrekkEnabled == "true")
            WebTrekkStatsHandler(application, subscriptionHandler, hydraRepository, privacyHandler, settings)
        else
            null

        analyticsStatsHandler = if (_analyticsEnabled == "true")
            AnalyticsStatsHandler(application, subscriptionHandler, privacyHandler, settings, profileHandler, FirebaseAnalytics.getInstance(application))
        else
            null

        appsFlyerStatsHandler = if (_appsFlyerEnabled == "true")
            AppsFlyerStatsHandler(application, subscriptionHandler, privacyHandler, settings)
        else
            null
    }

    /**
     * Only the analytics and AppsFlyer handlers receive consent changes; twipe and WebTrekk are
     * not notified here.
     */
    override fun handleConsents(allConsentsGiven: Boolean) {
        analyticsStatsHandler?.handleConsents(allConsentsGiven)
        appsFlyerStatsHandler?.handleConsents(allConsentsGiven)
    }

    override fun handleLoginStatusChanged(logged: Boolean) {
        analyticsStatsHandler?.handleLoginStatusChanged(logged)
    }

    /**
     * Without WebTrekk, the query string comes back unchanged.
     */
    override fun addOpenIssueTrackingParams(queryParams: String): String {
        return webTrekkStatsHandler?.addOpenIssueTrackingParams(queryParams) ?: queryParams
    }

    override fun addTrackingParamsToUrl(url: String): String {
        return webTrekkStatsHandler?.addTrackingParamsToUrl(url) ?: url
    }

    override fun trackAction(key: String, payload: Map<String, Any>) {
        // Each call starts its own untracked scope, so this returns before any handler runs, and
        // the order between separate calls is not fixed. Within one call the handlers run one
        // after another in the order shown, and an exception ends the remaining ones.
        CoroutineScope(Dispatchers.IO).launch {
            webTrekkStatsHandler?.trackAction(key, payload)

            twipeStatsHandler.trackAction(key, payload)

            analyticsStatsHandler?.trackAction(key, payload)

            appsFlyerStatsHandler?.trackAction(key, payload)
        }
    }

    override fun trackPage(key: String, payload: Map<String, Any>) {
        CoroutineScope(Dispatchers.IO).launch {
            webTrekkStatsHandler?.trackPage(key, payload)

            twipeStatsHandler.trackPage(key, payload)

            analyticsStatsHandler?.trackPage(key, payload)

            appsFlyerStatsHandler?.trackPage(key, payload)
        }
    }

    /**
     * A null map leaves the current custom params as they are. A non-null map replaces both sets,
     * even when a set ends up empty. For example, {"webtrekk_cg1":"news","ga_cg2":"sport","x":"y"}
     * gives WebTrekk {"webtrekk_cg1":"news"} and analytics {"ga_cg2":"sport"}. The key "x" is
     * dropped, and the kept keys keep their prefixes.
     */
    fun updateCustomParams(services: Map<String, String>?){
        if(services != null) {
            val webtrekkParams: MutableMap<String, String> = mutableMapOf()
            val analyticsParams: MutableMap<String, String> = mutableMapOf()
            for (key in services.keys) {
                if (key.startsWith("webtrekk_cg") && services[key] != null) webtrekkParams.put(key, services[key]!!)
                if (key.startsWith("ga_cg") && services[key] != null) analyticsParams.put(key, services[key]!!)
            }
            webTrekkStatsHandler?.customParams = webtrekkParams
            analyticsStatsHandler?.customParams = analyticsParams
        }
    }

    override fun initTrackingOnResume() {
        // Nielsen starts only when enabled is "true", the app id is not empty, and the app is not
        // in the background.
        if(settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_NIELSEN_ENABLED) == "true" && settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_NIELSEN_APP_ID) != "" && !AppLifecycleObserver.isInBackground) {
            try {
                val appSdkConfig = JSONObject()
                    .put("appid", settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_NIELSEN_APP_ID))
                    .put("appversion", settings.appVersion)
                    .put("appname", settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_NIELSEN_APP_NAME))
                    .put("sfcode", settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_NIELSEN_SFCODE))

                // The dev-debug flag is sent only in debuggable builds.
                if (settings.debuggable)
                    appSdkConfig.put("nol_devDebug", settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_NIELSEN_NOL_DEV_DEBUG))

                Timber.i("NIELSEN - init")

                // A new AppSdk is created on every resume that passes the checks above, and it is
                // not kept after this method ends.
                val appSdk = AppSdk(application, appSdkConfig, null)
                appSdk.loadMetadata(JSONObject()
                    .put("type", settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_NIELSEN_TYPE))
                    .put("section", settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_NIELSEN_SECTION))
                    .put("assetid", settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_NIELSEN_ASSET_ID))
                )
            }
            catch (e: JSONException) {
                // Only JSON building errors are caught here, and they are only logged.
                Timber.i("Couldn\u2019t prepare JSONObject for appSdkConfig")
            }
        }
    }

    override fun getSSOTransactionTrackingParams(startingPurchaseParams: Map<String, Any>): Map<String, String> {
        val res: MutableMap<String, String> = mutableMapOf()

        // The putAll calls run in the order WebTrekk, analytics, twipe. If two handlers return the
        // same key, the later one wins, so twipe's value replaces the others.
        res.putAll(webTrekkStatsHandler?.getSSOTransactionTrackingParams(startingPurchaseParams) ?: mapOf())
        res.putAll(analyticsStatsHandler?.getSSOTransactionTrackingParams(startingPurchaseParams) ?: mapOf())

        res.putAll(twipeStatsHandler.getSSOTransactionTrackingParams(startingPurchaseParams))

        return res
    }

    override fun getTrackingWebviewInterfaces(context: Context): Map<String, Any> {
        val analyticsMap = analyticsStatsHandler?.getTrackingWebviewInterfaces(context) ?: mapOf()

        val webtrekkMap = webTrekkStatsHandler?.getTrackingWebviewInterfaces(context) ?: mapOf()

        val twipeMap = twipeStatsHandler.getTrackingWebviewInterfaces(context)

        // The merge gives priority in the order analytics, then twipe, then WebTrekk, so a
        // WebTrekk interface replaces a same-named one from the others. Null values are skipped.
        val res: MutableMap<String, Any> = mutableMapOf()
        for(key in analyticsMap.keys) {
            analyticsMap[key]?.let{
                res[key] = it
            }
        }
        for(key in twipeMap.keys) {
            twipeMap[key]?.let{
                res[key] = it
            }
        }
        for(key in webtrekkMap.keys) {
            webtrekkMap[key]?.let{
                res[key] = it
            }
        }
        return res
    }

}
