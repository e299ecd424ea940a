/*
 * Settings reads values from three places: configMap, the parsed config file; servicesConfigMap,
 * the values loaded from the backend; and public mutable device and app fields set from outside.
 * Every derived getter reads configMap again on each call, and a missing section or key gives "",
 * 0, false, null or an empty collection rather than throwing. Assigning servicesConfigMap tells
 * the listener, and configVarsManager is rebuilt on each access, so a service load or a change of
 * preview shows on the next read. The listener must be set before the services are assigned, or it
 * misses them.
 */
package it.taldalor.edicola.utils

import android.content.Context
import android.os.Build
import it.taldalor.edicola.models.local.EditionId
import it.taldalor.edicola.models.mappers.toBottomMenuItems
import it.taldalor.edicola.models.view.BottomMenuItem
import it.taldalor.edicola.models.view.EPaperMenuItem
import it.taldalor.edicola.models.view.ProfileMenuItem
import it.taldalor.edicola.models.view.ProfileMenuItemAction
import it.taldalor.edicola.ui.interfaces.OnServiceConfigListenerInterface
import it.taldalor.utils.UUIDHandler
import java.util.Locale

/**
 * The app's settings: the shipped config (assets/[CONFIG_FILE_NAME]) and labels, the services loaded from the
 * backend at start (act=service), and the device and app values that DSApplication.init() writes.
 * Every service var is read through [configVarsManager]: the backend's value first, then the config's.
 */
open class Settings(val configMap: Map<String, Any>, val labels: Map<String, Any>?) {

    /**
     * Only a non-null assignment notifies, and assigning the same map again notifies again.
     * Assigning null clears the values silently.
     */
    var servicesConfigMap: Map<String, String>? = null
        set(value) {
            field = value
            value?.let { listener?.onServiceConfigUpdated(it) }
        }

    /**
     * A new manager is built on every access, so one a caller keeps holds the maps and suffix of
     * that moment. preview chooses between SUFFIX_STAGE and "".
     */
    val configVarsManager: ConfigVarsManager
        get() = ConfigVarsManager(servicesConfigMap ?: mapOf(), configMap, if (preview) SUFFIX_STAGE else "", CONFIG_VARS_SECTION)

    /**
     * Only assignments to servicesConfigMap made after this is set reach it.
     */
    var listener: OnServiceConfigListenerInterface? = null

    var dbConfigurationName = ""
    var dbIssuesTableName = ""
    var dbBookmarksTableName = ""
    var dbFavoriteTableName = ""
    var debuggable = false
    var attachmentsEditions: List<EditionId> = listOf()
    var deepLinkAppSchema = ""
    var packageName = ""
    var BUILD_MODEL = ""
    var VERSION_CODE = ""
    var BUILD_TYPE = ""
    var VPN_COOKIE_USERNAME = ""
    var VPN_COOKIE_PASSWORD = ""
    var appVersion = ""
    var deviceId = ""
    /**
     * formattedDeviceType maps only DEVICE_TYPE_TABLET to "tablet"; every other value, this
     * default included, becomes "smartphone".
     */
    var deviceType = DEVICE_TYPE_MOBILE
    var deviceModel = ""
    var deviceManufacturer = ""
    /**
     * isXHigh is true from 2f upwards: 1.5f gives false and 2f gives true.
     */
    var density = 1f
    var versionName = ""
    var hash = ""
    /**
     * Written by ConnectionStateMonitor whenever the default network appears or is lost.
     */
    var networkType = ""
    var issuesDir = ""
    var appFolderPath = ""
    var oldAppFolderPath = ""
    var pathFolderTemp = ""
    /**
     * Chooses the SUFFIX_STAGE suffix that configVarsManager is given.
     */
    var preview = false
    /**
     * When non-empty, these override the build-time VPN_COOKIE_USERNAME and VPN_COOKIE_PASSWORD in
     * vpnCookieUsername and vpnCookiePassword.
     */
    var userDefinedCookieUsername = ""
    var userDefinedCookiePassword = ""

    /** The reader recomputes its paths from filesDir: this stays filesDir + "/issues/". */
    val pathTimone get() = "$issuesDir/"

    /**
     * A missing section gives an empty map; a section that is not a map throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    private fun section(name: String): Map<String, Any> = configMap[name] as Map<String, Any>? ?: mapOf()
    /**
     * Any value is turned into its string, so a number 30 reads "30" and true reads "true"; a
     * missing key reads "".
     */
    private fun value(section: String, key: String) = section(section)[key]?.toString() ?: ""
    /**
     * Protected so that subclasses such as CustomSettings can read keys of the app section.
     */
    protected fun app(key: String) = value(APP_SECTION, key)

    fun getConfigValue(key: String): Any? = configMap[key]

    val environment get() = app("environment")
    /**
     * Matches only the exact, case-sensitive string "prod".
     */
    val isProd get() = environment == "prod"
    val appName get() = app("app_name")
    val appId get() = app("app_id")
    val sSOSecret get() = app("sso_secret")
    val hydraServiceUrl get() = app("hydra_service_url")
    val urlStaticFiles get() = app("url_static_files")
    val PDFSecret get() = app("pdf_secret")
    val attachmentsNewspaperCodeName get() = app("attachments_newspaper_code_name")
    val defaultEdition get() = app("default_edition")
    /**
     * A missing or non-integer value gives 0L; "50" gives 50L.
     */
    val downloadAlertSize get() = app("download_alert_size").toLongOrNull() ?: 0L
    /**
     * The boolean getters compare the value's string with "true", so JSON true and "true" both
     * count, while "TRUE" or "1" do not.
     */
    val isIssueReaderCategoriesEnabled get() = app("issue_reader_categories_enabled") == "true"
    val DEBUG_HTTP_REQUESTS get() = app("debug_http_requests") == "true"
    val DEBUG_ADV get() = app("debug_adv") == "true"
    @Suppress("UNCHECKED_CAST")
    val vpnCookieUrls: List<String> get() = section("vpn_cookie")["urls"] as List<String>? ?: listOf()
    /**
     * The user-defined value wins unless it is empty; for example, "" falls back to
     * VPN_COOKIE_USERNAME.
     */
    val vpnCookieUsername get() = userDefinedCookieUsername.ifEmpty { VPN_COOKIE_USERNAME }
    val vpnCookiePassword get() = userDefinedCookiePassword.ifEmpty { VPN_COOKIE_PASSWORD }
    fun vpnCookieEnabled() = value("vpn_cookie", "enabled") == "true"

    val osName get() = "Android"
    /**
     * Nullable because the platform field is read as a Java String.
     */
    val osVersion: String? get() = Build.VERSION.RELEASE
    val language: String get() = Locale.getDefault().language
    val isXHigh get() = density >= 2f
    val formattedDeviceType get() = if (deviceType == DEVICE_TYPE_TABLET) "tablet" else "smartphone"

    /**
     * UUIDHandler's null becomes "".
     */
    fun getDeviceId(context: Context) = UUIDHandler.getDeviceId(context) ?: ""

    /**
     * A missing bottom_menu list gives an empty menu.
     */
    val configBottomMenu: List<BottomMenuItem>
        get() = toBottomMenuItems(list("bottom_menu"))

    /**
     * title and type must be strings or the cast throws. hidden is true only for a boolean true,
     * so a missing key or the string "true" leaves the item visible.
     */
    val configEpaperMenu: List<EPaperMenuItem>
        get() = list("epaper_menu").map {
            EPaperMenuItem(it["title"] as String, it["type"] as String, it["hidden"] == true)
        }

    /**
     * action must be the exact name of a ProfileMenuItemAction constant, or valueOf throws
     * IllegalArgumentException. data must be present as a string, or the cast throws.
     */
    val configPrivateAreaMenu: List<ProfileMenuItem>
        get() = list("private_area_menu").map {
            ProfileMenuItem(it["title"] as String, ProfileMenuItemAction.valueOf(it["action"] as String), it["data"] as String)
        }

    /**
     * The "adv_id" entry under "cookies", with its values as strings; an empty map when it is
     * absent.
     */
    val cookieAdvId: Map<String, String> get() = cookieInfo("adv_id")
    val cookieTestSettings: Map<String, Any>? get() = configMap["cookie_test"] as Map<String, Any>?
    val relatedAppsSettings: List<Map<String, String>>? get() = configMap["related_apps"] as List<Map<String, String>>?

    @Suppress("UNCHECKED_CAST")
    private fun list(name: String): List<Map<String, Any>> = configMap[name] as List<Map<String, Any>>? ?: listOf()

    /**
     * Reads two levels, the "cookies" map and then the named entry, turning each value into a
     * string. Either level missing gives an empty map.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun cookieInfo(name: String): Map<String, String> =
        ((configMap[CONFIG_COOKIES_KEY] as Map<String, Any>?)?.get(name) as Map<String, Any>?)
            ?.mapValues { it.value.toString() } ?: mapOf()

    /**
     * The tabs map of the stats section, or an empty map when there is none.
     */
    @Suppress("UNCHECKED_CAST")
    fun getStatsTabMap(): Map<String, String> = section("stats")["tabs"] as Map<String, String>? ?: mapOf()

    /**
     * Null when the stats section has no menu map or the map has no originTrack key.
     */
    @Suppress("UNCHECKED_CAST")
    fun getStatsMenu(originTrack: String): String? = (section("stats")["menu"] as Map<String, String>?)?.get(originTrack)

    /**
     * Both waits read 0L when the key is missing or is not an integer.
     */
    fun getEpaperSplashpageAdvTime() = app("epaper_splashpage_adv_time").toLongOrNull() ?: 0L
    fun getEpaperSplashpageWaitTime() = app("epaper_splashpage_wait_time").toLongOrNull() ?: 0L

    val isBannerInfoEnabled get() = value("banner_info", "enabled") == "true"
    /**
     * start and end read 0L when missing or not integers.
     */
    fun bannerInfoStart() = value("banner_info", "start").toLongOrNull() ?: 0L
    fun bannerInfoEnd() = value("banner_info", "end").toLongOrNull() ?: 0L
    fun bannerInfoTitle() = value("banner_info", "title")
    fun bannerInfoContent() = value("banner_info", "content")

    val asoIsEnabled get() = value("aso", "enabled") == "true"
    val asoAppVersion get() = value("aso", "app_version")
    /**
     * Unlike the Long getters, the two opening counts are null, not 0, when missing or not
     * integers.
     */
    val asoFirstOpening get() = value("aso", "first_opening").toIntOrNull()
    val asoSecondOpening get() = value("aso", "second_opening").toIntOrNull()
    val asoMessage get() = value("aso", "message")
    val asoButton1Text get() = value("aso", "button1_text")
    val asoButton2Text get() = value("aso", "button2_text")
    val asoButton3Text get() = value("aso", "button3_text")
    val asoButton1Link get() = value("aso", "button1_link")
    val asoButton2Link get() = value("aso", "button2_link")

    /**
     * The context is not used; an empty service var becomes null.
     */
    fun getRegexp(key: String, context: Context): String? = configVarsManager.getServiceVar(key).ifEmpty { null }

    /** False for the URLs that the browser regexp sends to the external browser. */
    fun openInWebview(context: Context, url: String): Boolean =
        getRegexp(CONFIG_VAR_REGEXP_BROWSER, context)?.toRegex()?.containsMatchIn(url) != true

    /**
     * Both flags are ignored, so every caller gets the same app-section URL.
     */
    fun getArticleTemplateUrl(isAttachment: Boolean, isFavorite: Boolean): String = app("article_template_url")

    /**
     * Replaces {edition} and {issue} with "", and the other placeholders as in the three-argument
     * form.
     */
    fun replaceAPNGatewayParams(url: String): String = replaceAPNGatewayParams(url, "", "")

    /**
     * Placeholders are exact, lowercase and in braces; unknown ones are left as they are. With
     * appName "Foo" and edition "E1", "a/{appname}/{edition}" becomes "a/Foo/E1". The replacements
     * run in order, so text inserted early that contains a later placeholder is replaced too.
     */
    fun replaceAPNGatewayParams(url: String, edition: String, issue: String): String = url
        .replace("{uuid}", deviceId)
        .replace("{appname}", appName)
        .replace("{appversion}", appVersion)
        .replace("{devicetype}", formattedDeviceType)
        .replace("{edition}", edition)
        .replace("{issue}", issue)

    /**
     * Keys and values are turned into strings. Values go through the one-argument substitution, so
     * {edition} and {issue} become empty. A missing section or extra_headers key gives an empty
     * map.
     */
    fun webViewExtraHeaders(): Map<String, String> =
        (section("webview")["extra_headers"] as Map<*, *>?)?.entries?.associate { it.key.toString() to replaceAPNGatewayParams(it.value.toString()) } ?: mapOf()

    /**
     * trim() drops the space left when the suffix is empty, so "UA" with no suffix stays "UA"; it
     * also strips leading whitespace from userAgent.
     */
    fun webViewUserAgentRewrite(userAgent: String): String = "$userAgent ${value("webview", "user_agent_suffix")}".trim()

    /**
     * An empty get_param_to_append gives "".
     */
    fun webViewGetParamToAppend(): String = replaceAPNGatewayParams(value("webview", "get_param_to_append"))

    companion object {
        const val CONFIG_FILE_NAME = "config.json"
        const val LABELS_FILE_NAME = "labels.json"
        const val APP_SECTION = "app"
        const val CONFIG_VARS_SECTION = "config_vars"
        // Passed to configVarsManager only while preview is true.
        const val SUFFIX_STAGE = "_stage"
        const val CONFIG_COOKIES_KEY = "cookies"

        const val BUILD_CONFIG_VPN_COOKIE_USERNAME = "VPN_COOKIE_USERNAME"
        const val BUILD_CONFIG_VPN_COOKIE_PASSWORD = "VPN_COOKIE_PASSWORD"
        const val DEVICE_TYPE_MOBILE = "mobile"
        const val DEVICE_TYPE_TABLET = "tablet"

        const val CONFIG_VAR_SSO_TRANSACTION = "sso_transaction"
        const val CONFIG_VAR_REGEXP_ARTICLE = "regexp_article"
        const val CONFIG_VAR_REGEXP_BROWSER = "regexp_browser"
        const val CONFIG_VAR_TOO_MANY_BIND_URL = "too_many_bind_url"
        const val CONFIG_VAR_APPNEWSTAND_CALENDAR = "appnewstand_calendar"
        const val CONFIG_VAR_APPNEWSTAND_SLIDER = "appnewstand_slider"
        const val CONFIG_VAR_DOMAINS = "domains"
        const val CONFIG_VAR_TAB_INTERSTITIAL_COUNTER = "tab_interstitial_counter"
        const val CONFIG_VAR_WEBVIEW_INTERSTITIAL_COUNTER = "webview_interstitial_counter"
        const val CONFIG_VAR_LOGGED_SERVICE = "logged_service"
        const val CONFIG_VAR_NOME_QL = "nome_ql"

        const val COVER_PAGER_MARGIN = 20f
        const val COVER_RATIO_THRESHOLD = 0.6
        const val SMALL_DEVICE_COVER_HEIGHT_THRESHOLD = 400
    }
}
