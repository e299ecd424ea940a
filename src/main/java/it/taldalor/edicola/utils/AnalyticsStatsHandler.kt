/*
 * Turns the app's action and page tracking calls, each a key plus a payload map, into Firebase
 * Analytics events. trackAction looks up an event id from a configured key map and fills its
 * placeholders from the payload. It then merges user, page, hierarchy and referrer params with
 * extra params for some keys and logs the result through sendEvent. trackPage builds the same kind
 * of map and always logs a screen_view, with a screen name made of a configured root prefix plus a
 * per-key template. Analytics collection and the device-id user property follow privacy consent,
 * both at construction and on every consent change. A nested JavaScript bridge lets web content
 * log to Firebase directly.
 */
package it.taldalor.edicola.utils

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import it.taldalor.edicola.CustomDSApplication
import it.taldalor.edicola.DSApplication
import it.taldalor.utils.Utils
import org.json.JSONObject

/**
 * The application must be a CustomDSApplication, because the analytics map properties below cast
 * it during construction and would throw otherwise.
 */
class AnalyticsStatsHandler(application: Application, subscriptionHandler: CustomSubscriptionHandler,
                            private val privacyHandler: PrivacyHandler, private val settings: Settings,
                            private val profileHandler: ProfileHandler,
                            private val firebaseAnalytics: FirebaseAnalytics) :
        StatsHandler(application, subscriptionHandler), OnConsentsChangedListener, OnUserLoginStatusChanged {

    companion object {
        const val USER_PROPERTY_DEVICE_ID = "device_id"
        const val ANONYMOUS = "utente anonimo google"
        /**
         * Keys of the map returned by getSSOTransactionTrackingParams.
         */
        const val SOO_TRANSACTION_PARAM_GA_CAMPAIGN = "ga_campaign"
        const val SOO_TRANSACTION_PARAM_GA_INSTANCE_ID = "ga_instance"

        /**
         * Keys in customParams are this prefix followed by a hierarchy level index, so level 2 is
         * stored under "ga_cg2".
         */
        const val ANALYTICS_CG_PREFIX = "ga_cg"

        const val ANALYTICS_PARAM_USER_ID: String = "crm_id"
        const val ANALYTICS_PARAM_CATEGORIA_SFOGLIO = "categoria_sfoglio"
        const val ANALYTICS_PARAM_CONTENUTO_SFOGLIO = "contenuto_sfoglio"
        const val ANALYTICS_PARAM_DATA_PUBBLICAZIONE = "pubblication_date"
        const val ANALYTICS_PARAM_TEXT_PLUS = "plus"
        const val ANALYTICS_PARAM_TEXT_MINUS = "minus"
        const val ANALYTICS_PARAM_TEXT_IN = "in"
        const val ANALYTICS_PARAM_TEXT_OUT = "out"
        const val ANALYTICS_PARAM_LOGIN_STATUS: String = "loginStatus"
        const val ANALYTICS_PARAM_PREMIUM_MELT = "premium_melt"
        const val ANALYTICS_PARAM_STATO_CONNESSO = "stato_consenso"
        const val ANALYTICS_PARAM_INT_SOURCE = "int_source"
        const val ANALYTICS_PARAM_INT_MEDIUM = "int_medium"
        const val ANALYTICS_PARAM_INT_CAMPAIGN = "int_campaign"
        const val ANALYTICS_PARAM_INT_TERM = "int_term"
        const val ANALYTICS_PARAM_INT_CONTENT = "int_content"
        const val ANALYTICS_PARAM_PAGE_TYPE = "page_Type"
        const val ANALYTICS_PARAM_PAGE_MODE = "modalita_pagina"
        const val ANALYTICS_PARAM_REF = "ref"
        const val ANALYTICS_PARAM_SCREEN_NAME = "screen_name"
        const val ANALYTICS_PARAM_SCREEN_CLASS = "screen_class"
        const val ANALYTICS_PARAM_PAGE_REFRESH = "page_refresh"
        /**
         * The key sent is "page_mode" and it carries SITE_TYPE, while the page mode value from
         * PageEventInfo goes under "modalita_pagina".
         */
        const val ANALYTICS_PARAM_PAGE_SITETYPE = "page_mode"
        /**
         * In mapCGParams, level 1 is sent under "Testata" and any higher level i under this prefix
         * plus i-1, so level 3 becomes "article_cat_2".
         */
        const val ANALYTICS_PARAM_GERARCHIA_LIVELLO_PREFIX = "article_cat_"
        const val ANALYTICS_FIRST_FIXED_GERARCHIA_LIVELLO = "Testata"
        const val ANALYTICS_PARAM_QUERY = "query"
        const val ANALYTICS_PARAM_ELEMENT = "element"

        const val NO_PRODUCT = "no-product"
        const val NO_PROMO = "no-promo"
        const val NO_USER = "no-user"
        const val NO_ZONE = "no-zone"
        /**
         * mapUserParams sends "0" when privacy consent is given and "1" when it is not.
         */
        const val STATO_CONSENSO_ON = "0"
        const val STATO_CONSENSO_OFF = "1"
        const val STATUS_ON = "stato-on"
        const val STATUS_OFF = "stato-off"
        const val DEFAULT_PAGE_TYPE = "dettaglio_altro"

        /**
         * These tokens are replaced by payload values through payloadKeysToPlaceholderMap.
         * PLACEHOLDER_TESTATA_PERIODICI is instead filled from configuration, and only in the
         * screen-name root prefix.
         */
        const val PLACEHOLDER_TAB_NAME = "__TAB_NAME__"
        const val PLACEHOLDER_ZOOM_DIRECTION = "__ZOOM_DIRECTION__"
        const val PLACEHOLDER_ZOOM_DIRECTION_TESTO = "__TEXT_DIRECTION__"
        const val PLACEHOLDER_TESTATA = "__TESTATA__"
        const val PLACEHOLDER_EDIZIONE = "__EDIZIONE__"
        const val PLACEHOLDER_SEZIONE = "__SEZIONE__"
        const val PLACEHOLDER_TESTATA_PERIODICI = "__TESTATAPERIODICI__"
        const val PLACEHOLDER_STATO = "__STATO__"
        /**
         * Key in the screen-names map whose template becomes the prefix of every screen name.
         */
        const val ELEMENT_ROOT = "root"
        const val SITE_TYPE = "app"
        const val DEFAULT_NOT_LOGGED_SERVICE = "/"
        const val DEFAULT_NO_REF = "no-ref"

    }

    /**
     * Stays empty until the asynchronous app instance id request succeeds, so SSO params built
     * before then carry an empty instance id.
     */
    private var firebaseAppId: String = ""

    /**
     * Applies the current consent at once, so collection and the device-id property match the
     * user's choice before any event is sent.
     */
    init {
        firebaseAnalytics.appInstanceId.addOnSuccessListener {
            // A null instance id is stored as an empty string.
            firebaseAppId = it ?: ""
        }
        setFirebaseAnalyticsEnabled(privacyHandler.isPrivacyConsentGiven())
        setDeviceIdUserProperty(privacyHandler.isPrivacyConsentGiven())
    }

    /**
     * Each of these getters re-reads the configuration on every access, so the latest service vars
     * are used for each event.
     */
    private val testataPeriodici: String
        get() =
        settings.configVarsManager
                .getServiceVar(CustomSettings.CONFIG_VAR_ANALYICS_TESTATA_PERIODICI)

    /**
     * The analytics-specific var is preferred, and the generic logged-service var is used when it
     * is absent.
     */
    private val loggedService: String
        get() =
        settings.configVarsManager
                .getServiceVarWithFallback(CustomSettings.CONFIG_VAR_ANALYICS_LOGGED_SERVICE, Settings.CONFIG_VAR_LOGGED_SERVICE)

    private val nomeQl: String
        get() = settings.configVarsManager
                .getServiceVarWithFallback(CustomSettings.CONFIG_VAR_ANALYICS_NOME_QL, Settings.CONFIG_VAR_NOME_QL)

    /**
     * Hierarchy values keyed as "ga_cg<n>". mapCGParams reads this map and merges event-specific
     * values into it before building the article_cat params.
     */
    var customParams: MutableMap<String, String> = mutableMapOf()   //prefixed by CG

    /**
     * Only payload keys listed in payloadKeysToPlaceholderMap are used, and placeholders whose key
     * is absent stay in the text. A present value that is not a String makes the cast throw.
     * "plus" and "minus" are first turned into "in" and "out". For example, zoom_direction "plus"
     * hands "in" to the callback for __ZOOM_DIRECTION__, and every occurrence is then replaced,
     * case-sensitively.
     */
    internal fun replacePlaceholders(stringWithPlaceholders: String, payload: Map<String, Any>,
                                     callback: (String, String) -> String = DefaultPlaceholderValue): String {
        var result = stringWithPlaceholders
        payloadKeysToPlaceholderMap.forEach { (k, placeHolder) ->
            (payload[k] as String?)?.let {
                var value = if (it == ANALYTICS_PARAM_TEXT_PLUS) ANALYTICS_PARAM_TEXT_IN else if (it == ANALYTICS_PARAM_TEXT_MINUS) ANALYTICS_PARAM_TEXT_OUT else ""
                value = if (value != "") value else it
                result = result.replace(placeHolder, callback(placeHolder, value) ?: "", false)
            }

        }
        return result
    }

    /**
     * Returns null when there is no key map or no template for the key. trackAction then sends
     * nothing.
     */
    private fun getActionEventId(key: String, payload: Map<String, Any>): String? {
        return analyticsKeysMap?.get(key)?.let {
            replacePlaceholders(it, payload, formatPlacehodldersValues)
        }
    }

    /**
     * Only the periodicals placeholder is filled here, and its value comes from configuration, not
     * from the payload.
     */
    private fun getScreenNameRootPrefix(): String? {
        return analyticsScreenNamesMap?.get(ELEMENT_ROOT)?.let {
            it.replace(PLACEHOLDER_TESTATA_PERIODICI, testataPeriodici, false)
        }
    }

    private fun getElementValue(key: String, payload: Map<String, Any>): String? {
        return analyticsElementsMap?.get(key)?.let {
            replacePlaceholders(it, payload, formatPlacehodldersValues)
        }
    }

    /**
     * The result is the root prefix followed by the key's filled template.
     */
    private fun getScreenNameValue(key: String, payload: Map<String, Any>): String {
        return analyticsScreenNamesMap?.get(key)?.let {
            replacePlaceholders(it, payload, formatPlacehodldersValues)
        }.let {
            "${getScreenNameRootPrefix()}$it"
        }
    }

    /**
     * Payload key to placeholder token, shared by all template lookups.
     */
    private val payloadKeysToPlaceholderMap =
            mapOf("tab_name" to PLACEHOLDER_TAB_NAME, "zoom_direction" to PLACEHOLDER_ZOOM_DIRECTION,
                    "text_increment" to PLACEHOLDER_ZOOM_DIRECTION_TESTO, "newspaper_description" to PLACEHOLDER_TESTATA,
                    "edition_description" to PLACEHOLDER_EDIZIONE, "category_term" to PLACEHOLDER_SEZIONE,
                    "auto_memory_clean_enabled" to PLACEHOLDER_STATO)

    /**
     * Every template lookup in this class uses this formatter instead of replacePlaceholders'
     * default callback.
     */
    private val formatPlacehodldersValues: (String, String) -> String = AnalyticsPlaceholderValueFormatter

    /**
     * These three maps are read once at construction. When a map is null, every lookup against it
     * yields null.
     */
    private val analyticsKeysMap: Map<String, String>? = (application as CustomDSApplication).getAnalyticsKeys()

    private val analyticsElementsMap: Map<String, String>? = (application as CustomDSApplication).getAnalyticsElements()

    private val analyticsScreenNamesMap: Map<String, String>? = (application as CustomDSApplication).getAnalyticsScreenNames()


    /**
     * Intentionally empty: no per-resume setup is done for this tracker.
     */
    override fun initTrackingOnResume() {
    }

    /**
     * "ricerca_articolo" always maps to the event "search" without consulting configuration. Any
     * other key is sent only if a template exists for it.
     */
    override fun trackAction(key: String, payload: Map<String, Any>) {

        val eventId = when (key) {
            "ricerca_articolo" -> {
                "search"
            }
            else -> getActionEventId(key, payload)
        }

        if (eventId != null) {

            // With Map "+", a later map overrides an earlier one on a shared key, so the order is
            // user, page, hierarchy, then referrer. The key-specific params and element added
            // below override all of these.
            val params: MutableMap<String, Any> = (mapUserParams() + mapPageEventParams(key)
                    + mapCGParams(payload, key)
                    + mapTrackingParams(payload)).toMutableMap()

            // Reader params get the resolved event id as trackId. The content title is therefore
            // added only when that id equals one of the two article ids checked in
            // mapIssueReaderParams.
            when (key) {
                "apertura_indice" ->
                    params.putAll(mapIssueReaderParams(payload, eventId))
                "apertura_share" ->
                    params.putAll(mapIssueReaderParams(payload, eventId))
                "salvataggio_preferito" ->
                    params.putAll(mapIssueReaderParams(payload, eventId))
                "apertura_segnalibro" ->
                    params.putAll(mapIssueReaderParams(payload, eventId))
                "in_app_purchase" ->
                    params.putAll(mapCampaignParams(payload))
                "zoom_pagina" ->
                    params.putAll(mapIssueReaderParams(payload, eventId))
                "apertura_ricerca" ->
                    params.putAll(mapSearchParams(payload))
            }

            // Added only when an element template is configured for the key.
            getElementValue(key, payload)?.let{
                params[ANALYTICS_PARAM_ELEMENT] = it
            }

            sendEvent(eventId, params)
        }
    }

    /**
     * Unlike trackAction, this always sends an event, even for keys that have no configured
     * screen-name template. search_term is always present here and defaults to "/".
     */
    override fun trackPage(key: String, payload: Map<String, Any>) {

        val params = (mapUserParams() + mapPageEventParams(key) + mapTrackingParams(payload)
                + mapIssueReaderParams(payload, key) + mapCGParams(payload, key) + mapSearchParams(payload)).toMutableMap()

        // screen mapping
        val screenNameValue = getScreenNameValue(key, payload)
        // The same composed value is used as both screen name and screen class.
        params[ANALYTICS_PARAM_SCREEN_NAME] = screenNameValue
        params[ANALYTICS_PARAM_SCREEN_CLASS] = screenNameValue
        // Writes the full parameter map, including user and device ids, to the debug log.
        Log.d("ANALYTICS", "$params")
        sendEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)

    }

    /**
     * Only Int, String and Boolean values are copied into the bundle. Entries of any other type
     * are skipped without notice.
     */
    private fun sendEvent(eventId: String, params: Map<String, Any>) {
        val bundle = Bundle()
        params.forEach {
            val value = it.value
            if (value is Int)
                bundle.putInt(it.key, value)
            else if (value is String)
                bundle.putString(it.key, value)
            else if (value is Boolean)
                bundle.putBoolean(it.key, value)
        }

        firebaseAnalytics.logEvent(eventId, bundle)
    }

    internal fun mapSearchParams(payload: Map<String, Any>): Map<String, Any> {
        val params = mutableMapOf<String, Any>()
        // A search_term that is present but not a String makes the cast throw.
        val query: String = if (payload.contains("search_term")) {
            payload["search_term"] as String
        } else "/"
        params["search_term"] = query
        return params
    }

    internal fun mapTrackingParams(payload: Map<String, Any>): Map<String, Any> {
        // A missing track_ref becomes "no-ref", while an empty track_ref leaves the ref param out
        // entirely.
        val ref: String = if (payload["track_ref"] == null) DEFAULT_NO_REF else payload["track_ref"] as String
        val params = mutableMapOf<String, Any>()
        if (ref != "")
            params[ANALYTICS_PARAM_REF] = ref
        return params
    }

    internal fun mapUserParams(): Map<String, Any> {
        // The cast throws if a logged-in profile handler is not a GigyaProfileHandler. The user id
        // is sent only for logged-in users.
        val userId: String? = if (profileHandler.isLogged()) {
            (profileHandler as GigyaProfileHandler).getUserId()
        } else null
        val userInfo = getAnalyticsUserInfo(subscriptionHandler, settings, loggedService)
        val consensesConnessi = if (privacyHandler.isPrivacyConsentGiven()) STATO_CONSENSO_ON else STATO_CONSENSO_OFF
        // Four fields joined with "|", where an empty product or promo is replaced by a marker.
        // For example, status A, no product, promo B and type C yield "A|no-product|B|C".
        val premiumFlag = "${userInfo.premiumStatus}|${if (userInfo.premiumProductActive.isEmpty()) NO_PRODUCT else userInfo.premiumProductActive}" +
                "|${if (userInfo.premiumPromoActive.isEmpty()) NO_PROMO else userInfo.premiumPromoActive}|${userInfo.premiumUserType}"
        val params = mutableMapOf<String, Any>()

        if (userId != null) {
            params[ANALYTICS_PARAM_USER_ID] = userId
        }
        // Sent as an event param whether or not consent is given. Only the user property is
        // cleared on refusal.
        params[USER_PROPERTY_DEVICE_ID] = DSApplication.settings.deviceId
        params[ANALYTICS_PARAM_LOGIN_STATUS] =  userInfo.loggedUser
        params[ANALYTICS_PARAM_PREMIUM_MELT] =  premiumFlag
        params[ANALYTICS_PARAM_STATO_CONNESSO] = consensesConnessi
        params[ANALYTICS_PARAM_PAGE_SITETYPE] =  SITE_TYPE

        return params
    }

    internal fun mapIssueReaderParams(payload: Map<String, Any>, trackId: String): Map<String, Any> {
        val isAllegato = trackId == "apertura_articolo_nazionale" || trackId == "apertura_articolo_allegato"

        // Each missing field defaults to "/", except the date, which first defaults to "".
        var categoria = Utils.normalizeStringWithOption(payload["category_term"] as String? ?: "/", true)
        var contenuto = payload["detail_title"] as String? ?: "/"
        var dataPubblicazione = payload["pub_date"] as String? ?: ""
        if (dataPubblicazione != "") {
            val dateRegex = "[0-9]{4}-[0-9]{2}-[0-9]{2}"
            // A date that already contains a yyyy-mm-dd pattern anywhere is kept as is. Any other
            // non-empty date is converted with Utils.issueToIssueID.
            if (!dateRegex.toRegex().containsMatchIn(dataPubblicazione))
                dataPubblicazione = Utils.issueToIssueID(dataPubblicazione)
        } else {
            dataPubblicazione = "/"
        }

        val params = mutableMapOf<String, Any>()

        // The "/" default means the category is unknown and is left out. Content is sent only for
        // the two article ids, and the date only when one was given.
        if (categoria != "/" && categoria != null)
            params[ANALYTICS_PARAM_CATEGORIA_SFOGLIO] = categoria
        if (isAllegato)
            params[ANALYTICS_PARAM_CONTENUTO_SFOGLIO] = contenuto
        if (dataPubblicazione != "/")
            params[ANALYTICS_PARAM_DATA_PUBBLICAZIONE] = dataPubblicazione

        return params
    }

    internal fun mapPageEventParams(trackId: String): Map<String, Any> {
        // These defaults are handed to pageEventInfoCreator, which returns the page info for
        // trackId. All three fields are always sent.
        val pageEventInfo = pageEventInfoCreator(trackId, StatsHandler.PageEventInfo(page_Type = DEFAULT_PAGE_TYPE, pageMode = "na", refresh = "no-refresh"))
        val params = mutableMapOf<String, Any>()
        params[ANALYTICS_PARAM_PAGE_TYPE] = pageEventInfo.page_Type
        params[ANALYTICS_PARAM_PAGE_MODE] = pageEventInfo.pageMode
        params[ANALYTICS_PARAM_PAGE_REFRESH] = pageEventInfo.refresh
        return params
    }

    internal fun mapCGParams(payload: Map<String, Any>, trackId: String): Map<String, Any> {
        // Every index in the range gets an entry, and a missing value becomes an empty string
        // after placeholder replacement. For example, the range 1..3 yields Testata, article_cat_1
        // and article_cat_2.
        val indexRange = StatsCGUtils.getCGIndexRange(trackId)
        val allCustomParams = StatsCGUtils.addSpecificEventCGParam(this.customParams, ANALYTICS_CG_PREFIX, trackId, indexRange)
        // Placeholder values come from nomeQl together with the payload.
        val placeholders = StatsHandler.toCGPlaceholdersMap(nomeQl, payload)
        val resultParams: MutableMap<String, String> = mutableMapOf()
        for(i in indexRange){
            val key:String = if(i == 1) ANALYTICS_FIRST_FIXED_GERARCHIA_LIVELLO
            else "$ANALYTICS_PARAM_GERARCHIA_LIVELLO_PREFIX${i-1}"
            val value = allCustomParams[ANALYTICS_CG_PREFIX + i]?: ""
            resultParams[key] = StatsCGUtils.replaceCGPlaceholders(value, placeholders)
        }

        return resultParams

    }

    internal fun mapCampaignParams(payload: Map<String, Any>): Map<String, Any> {

        val params = mutableMapOf<String, Any>()
        (payload["wt_g"] as String?)?.let {
            // wt_g is split on "." into source, medium, campaign, term and content, in that order.
            // For example, "a.b.c" sets only the first three, and segments after the fifth are
            // ignored. Because split always returns at least one element, an empty wt_g still
            // sends an empty source.
            val infoArray = it.split(".")
            if (infoArray.isNotEmpty()) {
                params[ANALYTICS_PARAM_INT_SOURCE] = infoArray[0]
            }

            if (infoArray.size > 1) {
                params[ANALYTICS_PARAM_INT_MEDIUM] = infoArray[1]
            }

            if (infoArray.size > 2) {
                params[ANALYTICS_PARAM_INT_CAMPAIGN] = infoArray[2]
            }

            if (infoArray.size > 3) {
                params[ANALYTICS_PARAM_INT_TERM] = infoArray[3]
            }

            if (infoArray.size > 4) {
                params[ANALYTICS_PARAM_INT_CONTENT] = infoArray[4]
            }
        }
        return params
    }

    private fun setFirebaseAnalyticsEnabled(status: Boolean) {
        // Turns Firebase collection on or off as a whole.
        firebaseAnalytics.setAnalyticsCollectionEnabled(status)
    }

    /**
     * Re-applies both consent-dependent settings each time consents change.
     */
    override fun handleConsents(allConsentsGiven: Boolean) {
        setFirebaseAnalyticsEnabled(allConsentsGiven)
        setDeviceIdUserProperty(allConsentsGiven)
    }

    private fun setDeviceIdUserProperty(consentsGiven: Boolean) {
        // Passing null clears the property, so the device id is removed when consent is withdrawn.
        firebaseAnalytics.setUserProperty(USER_PROPERTY_DEVICE_ID, if (consentsGiven) DSApplication.settings.deviceId else null)
    }

    /**
     * The map key is the name under which the caller registers the bridge in a WebView.
     */
    override fun getTrackingWebviewInterfaces(context: Context): Map<String, Any> {
        val interfaceName = "AnalyticsWebInterface"
        val webInterface = AnalyticsWebInterface(context)
        return mapOf(interfaceName to webInterface)
    }

    /**
     * Returns the URL unchanged, because this tracker adds no URL params.
     */
    override fun addTrackingParamsToUrl(url: String): String {
        return url
    }

    /**
     * Returns the query params unchanged.
     */
    override fun addOpenIssueTrackingParams(queryParams: String): String {
        return queryParams
    }

    private fun getGACampaignValue(startingPurchaseParams: Map<String, Any>): String {
        // Absent wt_g gives an empty campaign value.
        return (startingPurchaseParams["wt_g"] as String?) ?: ""
    }

    override fun getSSOTransactionTrackingParams(startingPurchaseParams: Map<String, Any>): Map<String, String> {
        return mapOf(
                Pair(SOO_TRANSACTION_PARAM_GA_INSTANCE_ID, firebaseAppId),
                Pair(SOO_TRANSACTION_PARAM_GA_CAMPAIGN, getGACampaignValue(startingPurchaseParams))
        )
    }

    override fun handleLoginStatusChanged(logged: Boolean) {
    }


    class AnalyticsWebInterface internal constructor(context: Context?) {

        companion object {
            const val TAG = "AnalyticsWebInterface"
        }

        /**
         * A null context throws here, at construction.
         */
        private val mAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)

        @JavascriptInterface
        fun logEvent(name: String, jsonParams: String) {
            LOGD("logEvent:$name")
            val bundle = bundleFromJson(jsonParams)
            mAnalytics.logEvent(name, bundle)
        }

        @JavascriptInterface
        fun setUserProperty(name: String, value: String?) {
            LOGD("setUserProperty:$name")
            // Passing a null value clears the property, just as setDeviceIdUserProperty does.
            mAnalytics.setUserProperty(name, value)
        }

        private fun bundleFromJson(json: String): Bundle {
            // Any parsing failure, or a null result from conversion, falls back to an empty
            // bundle.
            return try {
                val jsonObject = JSONObject(json)
                convertJsonToBundle(jsonObject) ?: bundleOf()
            } catch (e: Exception) {
                e.printStackTrace()
                bundleOf()
            }
        }

        /**
         * The body is empty, so the LOGD calls above produce no output.
         */
        private fun LOGD(text: String) {
        }

    }
}
