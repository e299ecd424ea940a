package it.taldalor.edicola.utils

import android.app.Application
import android.content.Context

import com.webtrekk.webtrekksdk.TrackingParameter
import com.webtrekk.webtrekksdk.Webtrekk

import it.taldalor.edicola.CustomDSApplication
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.common.Connectivity
import it.taldalor.edicola.repositories.HydraRepository
import it.taldalor.utils.Utils

import java.util.Calendar

import kotlin.ranges.IntRange

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class WebTrekkStatsHandler(
    application: Application,
    subscriptionHandler: CustomSubscriptionHandler,
    val hydraRepository: HydraRepository,
    val privacyHandler: PrivacyHandler,
    val settings: Settings
) :
    StatsHandler(application, subscriptionHandler) {

    private val webtrekk: Webtrekk
    private var advId: String = ""
    private var webTrekkKeysMap: Map<String, String>? = null // map that will be initialized with default value of webtrekk keys
    /**
     * Public and settable from outside; once non-null it replaces the local keys for every lookup.
     */
    var remoteWebTrekkKeysMap: Map<String, String>? = null

    init {
        webtrekk = webtrekkInstanceForTest ?: Webtrekk.getInstance()
        webtrekk.initWebtrekk(application) //setup webtrekk instance
        // check if remote key url is set
        val webtrekkKeysUrl = settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_WEBTREKK_KEYS)
        if (webtrekkKeysUrl != "") loadRemoteKeys(webtrekkKeysUrl)
        startAdvIdProcedure()
        webTrekkKeysMap = (application as CustomDSApplication).getWebTrekkKeys()
        Timber.i("webTrekkKeysMap %s", getWebTrekkKeysMap())
    }

    fun getTrackIDs(): MutableList<String> {
        return webtrekk.trackingIDs
    }

    private fun getActionEventRootId(): String? {
        return getWebTrekkKeysMap()?.get(ROOT)
    }

    var customParams: MutableMap<String, String> = mutableMapOf()

    companion object {
        //<editor-fold desc="Webtrekk constants">
        const val WEBTREKK_CG_PREFIX = "webtrekk_cg"
        const val WT_G_MENU = "APP_MENU.shopplus.menuapp.TERM."
        const val WT_G_PROFILE = "APP_PROFILO.shopplus.profapp.TERM."
        const val WT_G_NEWSSTAND = "APP_EDICOLA.shopplus.edicapp.TERM."
        const val SOURCE_MENU = "APP_MENU"
        const val SOURCE_PROFILE = "APP_PROFILO"
        const val SOURCE_NEWSSTAND = "APP_EDICOLA"
        const val DEFAULT_NOT_LOGGED_SERVICE = "/"
        const val TAB_NEWSSTAND = "premium"
        const val NO_USER = "no-user"
        const val NO_ZONE = "no-zone"
        const val NO_PROMO = "no-promo"
        const val NO_PRODUCT = "no-product"
        const val STATUS_ON = "stato-on"
        const val STATUS_OFF = "stato-off"
        //</editor-fold>

        //<editor-fold desc="Placeholders constants">
        // Replacing the events keys
        private const val ROOT = "root"
        private const val PLACEHOLDER_TESTATA_PRINCIPALE = "__TESTATAPERIODICI__"
        private const val PLACEHOLDER_TESTATA = "__TESTATA__"
        private const val PLACEHOLDER_EDIZIONE = "__EDIZIONE__"
        private const val PLACEHOLDER_SEZIONE = "__SEZIONE__"
        private const val PLACEHOLDER_NOME_TAB = "__NOME_TAB__"
        private const val PLACEHOLDER_DIREZIONE = "__DIREZIONE__"
        private const val PLACEHOLDER_STATO = "__STATO__"
        private const val PLACEHOLDER_SCHERMATA = "__SCHERMATA__"
        private const val PLACEHOLDER_WT_G = "__WT_G__"
        //</editor-fold>

        const val SOO_TRANSACTION_PARAM_WEBTREKK_EVER_ID = "eid"

        // Must be set before construction, because init reads it once to pick the instance.
        var webtrekkInstanceForTest: Webtrekk? = null // static instance for unit testing
    }

    private fun getTestataPeriodici(): String {
        return settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_WEBTREKK_TESTATA_PERIODICI)
    }


    private fun getLoggedService(): String {
        return DSApplication.settings.configVarsManager.getServiceVarWithFallback(
            CustomSettings.CONFIG_VAR_WEBTREKK_LOGGED_SERVICE,
            Settings.CONFIG_VAR_LOGGED_SERVICE
        )
    }

    private fun getNomeQl(): String {
        return DSApplication.settings.configVarsManager.getServiceVarWithFallback(
            CustomSettings.CONFIG_VAR_WEBTREKK_NOME_QL,
            Settings.CONFIG_VAR_NOME_QL
        )
    }

    /**
     * A non-null remote map always wins over the local one, even if it lacks a key the local map
     * has. A null fetch result never clears an earlier remote map.
     */
    private fun getWebTrekkKeysMap(): Map<String, String>? {
        // If remote map is populated use it, otherwise use local variable (probably with old values)
        return if (remoteWebTrekkKeysMap != null) remoteWebTrekkKeysMap else webTrekkKeysMap
    }

    private fun startAdvIdProcedure() {
        // The scope has its own Job and is never cancelled. Until the lookup completes, advId
        // stays "", so page param 60 is sent empty.
        val scope = CoroutineScope(Job() + Dispatchers.Main)
        scope.launch {
            val adId = getAdvIdInfo(application)
            if (adId != null) {
                // update the global adid value
                advId = adId.id.toString()
            }
        }
    }

    /**
     * Returns null when the keys map has no root entry, and then trackAction and trackPage send
     * nothing. "in_app_purchase" uses its own code without the root prefix but still needs the
     * root entry to exist.
     */
    private fun getActionEventId(key: String, placeholders: Map<String, String?>): String? {
        val rootId = getActionEventRootId()
        if (rootId != null) {
            val eventCode = getWebTrekkKeysMap()?.get(key) // retrieve the event code
            var eventId: String = if (key == "in_app_purchase") {
                eventCode ?: ""
            } else {
                "$rootId$eventCode"
            }
            // replacing placeholders
            loop@ for ((placeholder, value) in placeholders) {
                // A null value strips its placeholder, so with root "app." and code
                // "menu.__SEZIONE__", a null section gives "app.menu.". Non-null values are
                // normalized before substitution.
                if (value == null) {
                    // remove the placeholder from the string
                    eventId = eventId.replace(placeholder, "")
                    continue@loop
                }
                // normalizing the string
                val cleanedKey = Utils.normalizeStringWithOption(value, true)
                // replacing the placeholder with the normal value
                eventId = eventId.replace(placeholder, cleanedKey ?: "")
            }
            return eventId
        }
        return null
    }

    private fun addCustomGroupsParams(
        tp: TrackingParameter,
        paramsIndexes: IntRange,
        paramsMap: Map<String, String>,
        placeholders: Map<String, String?>
    ): TrackingParameter {
        var cg = ""
        // Iterates first..last, so any step of the range is ignored. The same index i becomes the
        // PAGE_CAT key.
        for (i in paramsIndexes.first..paramsIndexes.last) {
            cg = paramsMap["$WEBTREKK_CG_PREFIX$i"] ?: ""
            cg = StatsCGUtils.replaceCGPlaceholders(cg, placeholders)
            tp.add(TrackingParameter.Parameter.PAGE_CAT, i.toString(), cg)
        }
        // After the loop, cg holds only the last group's value, and only that value feeds page
        // param 23. An empty range leaves cg as "". The " - " to "/" rewrite touches only param
        // 23; the PAGE_CAT values already added keep " - ".
        cg = cg.replace(" - ", "/") // replace " - " with /

        // add the page with cg params
        tp.add(
            TrackingParameter.Parameter.PAGE,
            "23",
            Utils.normalizeStringWithOption(cg, true)
        )
        return tp
    }

    /**
     * creates the page tracking params
     */
    private fun pageParams(
        id: String,
        eventParams: Map<String, Any?>,
        page_Type: String
    ): TrackingParameter {
        val lastAuthInfo = (subscriptionHandler as CustomSubscriptionHandler).lastAuthInfo
        val lastUserProfile = lastAuthInfo?.profile
        // Empty unless a profile exists and has the hash id field. This gates CUSTOMER_ID and page
        // param 11.
        val uid_at = if (lastUserProfile != null) lastUserProfile[(settings as CustomSettings).hashIdFieldName] ?: "" else ""
        val wtUserInfos = getWebtrekkUserInfo(subscriptionHandler, settings, getLoggedService())

        val trackingSuffix = settings.configVarsManager.getServiceVar(
            CustomSettings.CONFIG_VAR_TRACKING_LOGGED_SUFFIX
        )
        val carrier = Utils.getCurrentOperatorMobile(application)
        val network = Connectivity.availableNetworkType(application)
        val orientation = Utils.getOrientation(application)
        val deviceName = settings.deviceModel + " " + settings.deviceManufacturer
        val appName = settings.packageName
        val osVersion = settings.osVersion
        val versionCode = settings.VERSION_CODE
        val versionName = settings.appVersion
        // Payload values read with "as String?" must be String or absent; any other type throws
        // ClassCastException.
        val refPage = eventParams["track_ref"] as String? ?: DEFAULT_NOT_LOGGED_SERVICE
        val originTrack = eventParams["origin_track"] as String? ?: DEFAULT_NOT_LOGGED_SERVICE
        // When "search_term" is present it must be a non-null String, because the cast here is
        // non-nullable.
        val searchString = if (eventParams.containsKey("search_term")) {
            eventParams["search_term"] as String
        } else {
            DEFAULT_NOT_LOGGED_SERVICE
        }
        // cat cleaning
        var cat_h: String = eventParams["category_term"] as String? ?: DEFAULT_NOT_LOGGED_SERVICE
        cat_h = Utils.normalizeStringWithOption(cat_h, true)
        val title = eventParams["detail_title"] as String? ?: DEFAULT_NOT_LOGGED_SERVICE

        // issue publishing date and days delta
        // creating the params
        var issue = eventParams["pub_date"] as String? ?: ""
        // A value already containing a yyyy-mm-dd date is kept as is, and anything else goes
        // through Utils.issueToIssueID. An empty or missing date becomes "/", which suppresses
        // params 12 and 13.
        if (issue != "") {
            val regex = Regex("[0-9]{4}-[0-9]{2}-[0-9]{2}")
            if (!regex.containsMatchIn(issue)) {
                // If not, transform Date to ISO
                issue = Utils.issueToIssueID(issue)
            } // If, does nothing
        } else {
            issue = DEFAULT_NOT_LOGGED_SERVICE
        }

        val daysFromIssue = if (issue == DEFAULT_NOT_LOGGED_SERVICE) "0"
        else {
            daysFromPubDate(issue).toString()
        }
        val page =
            eventParams["page"] as String? ?: DEFAULT_NOT_LOGGED_SERVICE // current page (when in detail)
        val totalPages =
            eventParams["tot_pages"] as String? ?: DEFAULT_NOT_LOGGED_SERVICE
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes this list: Sunday
        // gives "dom" and Saturday gives "sab".
        val weekDay =
            listOf("dom", "lun", "mar", "mer", "gio", "ven", "sab")[Calendar.getInstance()
                .get(Calendar.DAY_OF_WEEK) - 1]
        // Week numbering follows the default locale's Calendar rules.
        val weekOfYear = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR).toString()

        val wtPageTypeInfo = pageEventInfoCreator(page_Type)

        // whether the title has to be sent
        val positionsVisible = (page_Type == "apertura_articolo_nazionale" ||
                page_Type == "apertura_articolo_allegato")

        // checking if it has to send page numbers
        val pageNumberEvents = when (page_Type) {
            "apertura_nazionale" ->
                true
            "apertura_video" -> true
            "apertura_articolo_allegato" ->
                true
            "apertura_link" -> true
            "apertura_allegato" ->
                true
            "apertura_articolo_nazionale" ->
                true
            "apertura_photogallery" -> true
            else -> false
        }

        val adid = this.advId
        // Consent is read on every page view, so a change takes effect on the next tracked page.
        val consent = if (privacyHandler.isPrivacyConsentGiven()) "1" else "0"

        var params = TrackingParameter()
            .add(
                TrackingParameter.Parameter.PAGE,
                "1",
                wtPageTypeInfo.page_Type
            )
            .add(TrackingParameter.Parameter.PAGE, "4", wtPageTypeInfo.refresh)
            .add(
                TrackingParameter.Parameter.PAGE,
                "10",
                wtUserInfos.loggedUser
            )
            .add(TrackingParameter.Parameter.PAGE, "18", weekDay)
            .add(TrackingParameter.Parameter.PAGE, "19", weekOfYear)
            .add(
                TrackingParameter.Parameter.PAGE,
                "20",
                wtUserInfos.premiumZone
            )
            .add(TrackingParameter.Parameter.PAGE, "34", "app")
            .add(TrackingParameter.Parameter.PAGE, "35", consent)
            .add(TrackingParameter.Parameter.PAGE, "38", "app")
            .add(TrackingParameter.Parameter.PAGE, "41", network)
            .add(TrackingParameter.Parameter.PAGE, "42", orientation)
            .add(
                TrackingParameter.Parameter.PAGE,
                "45",
                wtUserInfos.premiumStatus
            )
            .add(
                TrackingParameter.Parameter.PAGE,
                "47",
                wtUserInfos.premiumPromoActive
            )
            .add(
                TrackingParameter.Parameter.PAGE,
                "48",
                wtUserInfos.premiumProductActive
            )
            .add(
                TrackingParameter.Parameter.PAGE,
                "49",
                wtUserInfos.premiumUserType
            )
            .add(TrackingParameter.Parameter.PAGE, "53", "it")
            .add(TrackingParameter.Parameter.PAGE, "54", appName)
            .add(TrackingParameter.Parameter.PAGE, "56", wtPageTypeInfo.pageMode)
            .add(TrackingParameter.Parameter.PAGE, "60", adid)
            .add(
                TrackingParameter.Parameter.PAGE,
                "64",
                wtUserInfos.loggedUser + trackingSuffix
            )
            .add(TrackingParameter.Parameter.SESSION, "3", versionName)
            .add(TrackingParameter.Parameter.SESSION, "4", versionCode)
            .add(TrackingParameter.Parameter.SESSION, "7", deviceName)
            .add(TrackingParameter.Parameter.SESSION, "8", osVersion)
            .add(TrackingParameter.Parameter.SESSION, "9", carrier)

        // adding the refpage params
        if (refPage != "") {
            // refPage defaults to "/", so param 2 is sent unless the caller passes an explicit
            // empty string.
            params.add(TrackingParameter.Parameter.PAGE, "2", refPage)
        }

        // adding the cs id params
        if (uid_at != "") {
            params.add(TrackingParameter.Parameter.CUSTOMER_ID, uid_at)
            // sending also the logged status
            params.add(
                TrackingParameter.Parameter.PAGE,
                "11",
                wtUserInfos.loggedService
            )
        }

        // adding the issue params
        if (issue != DEFAULT_NOT_LOGGED_SERVICE) {
            params.add(TrackingParameter.Parameter.PAGE, "12", issue)
            params.add(
                TrackingParameter.Parameter.PAGE,
                "13",
                daysFromIssue
            )
        }

        // adding the page and total page
        if (pageNumberEvents) {
            // Params 6/7 and 43/44 carry the same two values in swapped order; both pairs are sent
            // together.
            params.add(TrackingParameter.Parameter.PAGE, "6", totalPages)
            params.add(
                TrackingParameter.Parameter.PAGE,
                "7",
                page
            )
            params.add(
                TrackingParameter.Parameter.PAGE,
                "43",
                page
            )
            params.add(
                TrackingParameter.Parameter.PAGE,
                "44",
                totalPages
            )
        }

        // adding the title
        if (positionsVisible) {
            params.add(TrackingParameter.Parameter.PAGE, "26", title)
        }

        // adding the origin track
        if (originTrack != DEFAULT_NOT_LOGGED_SERVICE) {
            params.add(TrackingParameter.Parameter.PAGE, "22", originTrack)
        }

        // adding the cat_h
        if (cat_h != DEFAULT_NOT_LOGGED_SERVICE) {
            params.add(TrackingParameter.Parameter.PAGE, "65", cat_h)
        }

        // Internal search is sent only when the payload has "search_term".
        if (searchString != DEFAULT_NOT_LOGGED_SERVICE) {
            params.add(TrackingParameter.Parameter.INTERN_SEARCH, searchString)
        }


        return params
    }

    private fun eventParams(id: String, eventParams: Map<String, Any?>): TrackingParameter {
        // creating the params

        // creating the app menu string origin_track
        eventParams["origin_track"]
        var optionalAppMenu = eventParams["origin_track"] as String?
        val menu = if (optionalAppMenu != null) {
            // ask the menu to the settings
            val temp = settings.getStatsMenu(optionalAppMenu)
            temp
        } else {
            null
        }
        val versionName = settings.appVersion
        val versionCode = settings.VERSION_CODE
        val deviceName = DSApplication.settings.deviceModel + " " + DSApplication.settings.deviceManufacturer
        val osVersion = settings.osVersion
        var params = TrackingParameter()
            .add(TrackingParameter.Parameter.ACTION_NAME, id)
            .add(TrackingParameter.Parameter.SESSION, "3", versionName)
            .add(TrackingParameter.Parameter.SESSION, "4", versionCode)
            .add(TrackingParameter.Parameter.SESSION, "7", deviceName)
            .add(TrackingParameter.Parameter.SESSION, "8", osVersion)

        // The menu action param is added only for a non-empty menu string from settings.
        if (menu != null && menu != "") {
            params.add(TrackingParameter.Parameter.ACTION, "7", menu)
        }
        return params
    }

    // function to set up the placeholdermap
    /**
     * @param payload Map<String, Any?>
     * @return Map<String, String?>
     */
    private fun toIdPlaceholdersMap(payload: Map<String, Any?>): Map<String, String?> {
        // Testata and edizione are always set, falling back to "" before normalization. The other
        // entries stay null when their payload key is absent, which removes their placeholder from
        // the id.
        var placeholdersMap: MutableMap<String, String?> = mutableMapOf()
        placeholdersMap[PLACEHOLDER_TESTATA_PRINCIPALE] = getTestataPeriodici()
        placeholdersMap[PLACEHOLDER_TESTATA] = Utils.normalizeStringWithOption(
            payload["newspaper_description"] as String? ?: "",
            false
        )
        placeholdersMap[PLACEHOLDER_EDIZIONE] = Utils.normalizeStringWithOption(
            payload["edition_description"] as String? ?: "",
            false
        )
        placeholdersMap[PLACEHOLDER_SEZIONE] = payload["category_term"] as String?
        placeholdersMap[PLACEHOLDER_NOME_TAB] = payload["tab_name"] as String?
        // direzione
        placeholdersMap[PLACEHOLDER_DIREZIONE] =
            payload["zoom_direction"] as String? ?: payload["text_increment"] as String?
        placeholdersMap[PLACEHOLDER_STATO] = payload["auto_memory_clean_enabled"] as String?
        placeholdersMap[PLACEHOLDER_SCHERMATA] = payload["where"] as String?
        placeholdersMap[PLACEHOLDER_WT_G] = payload["wt_g"] as String?
        return placeholdersMap
    }

    /**
     * Track a event given a key and a map of parameters
     * @param key: String corresponding to a the event we want to track
     * @param payload: the contextual params related to the event,
     * could contain nullable values for plaaching the event action name placeholders
     */
    override fun trackAction(key: String, payload: Map<String, Any>) {
        // No event is sent when no id can be built for the key.
        val placeholdersMap = toIdPlaceholdersMap(payload = payload)
        // get the correct action if present
        val actionId = getActionEventId(key, placeholdersMap)
        if (actionId != null) {

            // creating the params
            var params = eventParams(actionId, payload)

            // then use the params to track the event'
            webtrekk.track(params)
        }
    }

    /**
     * Track a page view given a key and a map of parameters
     * @param key: String corresponding to a the view we want to track
     * @param payload: the contextual params related to the view,
     * could contain nullable values for plaaching the event action name placeholders
     */
    override fun trackPage(key: String, payload: Map<String, Any>) {
        // get the correct action if present
        val placeholdersMap = toIdPlaceholdersMap(payload = payload)
        val actionId = getActionEventId(key, placeholdersMap)
        if (actionId != null) {
            //Cleaned event id param
            val cleanedUpId = Utils.normalizeStringWithOption(actionId, true)
            // The custom page name uses the normalized id.
            webtrekk.setCustomPageName(cleanedUpId)
            // creating the params
            var params = pageParams(actionId, payload, key)
            // The same index range drives both which cg params are collected and which PAGE_CAT
            // indexes are sent.
            val cgParamsIndexes = StatsCGUtils.getCGIndexRange(key)
            // adding the cg params and creating the standard at internet page params string
            val cgParamsMap = StatsCGUtils.addSpecificEventCGParam(
                customParams,
                WEBTREKK_CG_PREFIX,
                key,
                cgParamsIndexes
            )
            val placeholders = toCGPlaceholdersMap(getNomeQl(), payload)
            params = addCustomGroupsParams(
                params,
                cgParamsIndexes,
                cgParamsMap,
                placeholders
            )
            // then use the params to track the event'
            webtrekk.track(params)
        }
    }

    /**
     * change the url parameters to send consistent link open params
     */
    override fun addOpenIssueTrackingParams(queryParams: String): String {
        var modifiedQueryParams = queryParams
        // adding the start symbol in order to concat additional query params
        modifiedQueryParams += if (modifiedQueryParams.contains("?")) "&" else "?"
        // webtrekk query params
        val source = "source=$SOURCE_NEWSSTAND"
        val wt_g = "wt_g=$WT_G_NEWSSTAND"
        val tab = "tab=$TAB_NEWSSTAND"
        // adding the params
        modifiedQueryParams += "$source&$wt_g&$tab"
        return modifiedQueryParams
    }

    /**
     * adds tracking params to a given url
     * @param url: String corresponding to the URL
     * @return the url with the webtrekk ever id and timestamp params
     */
    override fun addTrackingParamsToUrl(url: String): String {
        var modifiedUrl = url
        // adding the start symbol in order to concat additional query params
        modifiedUrl += if (modifiedUrl.contains("?")) "&" else "?"
        // adding the webtrekk params to the url
        val params = "wt_eid=${getEverId()}&wt_t=${System.currentTimeMillis()}"
        val addedParams = "$modifiedUrl$params"
        // building the params
        return addedParams
    }

    /**
     * Returns the webtrekk ever id of the current interaction
     * @return ever_id String
     */
    fun getEverId(): String {
        return webtrekk.everId
    }

    /**
     * return the webtrekk tracking params corresponding to ever id field
     * @param startingPurchaseParams Map<String, Any?> original tracking details from starting purchase event
     */
    override fun getSSOTransactionTrackingParams(startingPurchaseParams: Map<String, Any>): Map<String, String> {
        // sending only the webtrekk ever id in order to correlate the two event
        return mapOf(
            SOO_TRANSACTION_PARAM_WEBTREKK_EVER_ID to getEverId()
        )
    }

    /**
     * @param context Context
     * return an empty Map, no webview interfaces are needed
     */
    override fun getTrackingWebviewInterfaces(context: Context): Map<String, Any> {
        // Always empty; this handler exposes no webview interfaces.
        return emptyMap()
    }

    override fun initTrackingOnResume() {
        // do nothing
    }

    private fun loadRemoteKeys(remoteUrl: String) {
        // The fetch runs on IO and the result is assigned back on Main. A null response keeps
        // whichever keys map was in use. The scope is never cancelled.
        val scope = CoroutineScope(Job() + Dispatchers.Main)
        scope.launch {
            val response = withContext(
                Dispatchers.IO,
                FetchWebtrekkKeysTask(hydraRepository, remoteUrl)
            ) as Map<String, String>?
            if (response != null) {
                // if its not null
                // the api was consistent
                // override the remote map
                remoteWebTrekkKeysMap = response
            }
        }
    }

}
