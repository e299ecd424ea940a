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

    var servicesConfigMap: Map<String, String>? = null
        set(value) {
            field = value
            value?.let { listener?.onServiceConfigUpdated(it) }
        }

    val configVarsManager: ConfigVarsManager
        get() = ConfigVarsManager(servicesConfigMap ?: mapOf(), configMap, if (preview) SUFFIX_STAGE else "", CONFIG_SECTION)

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
    var deviceType = DEVICE_TYPE_MOBILE
    var deviceModel = ""
    var deviceManufacturer = ""
    var density = 1f
    var versionName = ""
    var hash = ""
    var networkType = ""
    var issuesDir = ""
    var appFolderPath = ""
    var oldAppFolderPath = ""
    var pathFolderTemp = ""
    var preview = false
    var userDefinedCookieUsername = ""
    var userDefinedCookiePassword = ""

    /** The reader recomputes its paths from filesDir: this stays filesDir + "/issues/". */
    val pathTimone get() = "$issuesDir/"

    private fun config(key: String): Any? = configVarsManager.getConfigVar(CONFIG_SECTION, key)
    private fun configString(key: String) = config(key)?.toString() ?: ""
    private fun configBoolean(key: String) = config(key)?.toString() == "true"
    private fun configLong(key: String) = config(key)?.toString()?.toLongOrNull() ?: 0L

    @Suppress("UNCHECKED_CAST")
    private fun <T> configSection(key: String): T? = configMap[key] as T?

    fun getConfigValue(key: String): Any? = configMap[key]

    val environment get() = configString("environment")
    val isProd get() = !preview && configBoolean("is_prod")
    val appName get() = configString("app_name")
    val appId get() = configString("app_id")
    val sSOSecret get() = configString("sso_secret")
    val hydraServiceUrl get() = configString("hydra_service_url")
    val urlStaticFiles get() = configString("url_static_files")
    val PDFSecret get() = configString("pdf_secret")
    val attachmentsNewspaperCodeName get() = configString("attachments_newspaper_code_name")
    val defaultEdition get() = configString("default_edition")
    val downloadAlertSize get() = configLong("download_alert_size")
    val isIssueReaderCategoriesEnabled get() = configBoolean("issue_reader_categories_enabled")
    val DEBUG_HTTP_REQUESTS get() = configBoolean("debug_http_requests")
    val DEBUG_ADV get() = configBoolean("debug_adv")
    val vpnCookieUrls: List<String> get() = configSection<List<String>>("vpn_cookie_urls") ?: listOf()
    val vpnCookieUsername get() = userDefinedCookieUsername.ifEmpty { VPN_COOKIE_USERNAME }
    val vpnCookiePassword get() = userDefinedCookiePassword.ifEmpty { VPN_COOKIE_PASSWORD }
    fun vpnCookieEnabled() = configBoolean("vpn_cookie_enabled")

    val osName get() = "Android"
    val osVersion: String? get() = Build.VERSION.RELEASE
    val language: String get() = Locale.getDefault().language
    val isXHigh get() = density >= 2f
    val formattedDeviceType get() = if (deviceType == DEVICE_TYPE_TABLET) "tablet" else "smartphone"

    fun getDeviceId(context: Context) = UUIDHandler.getDeviceId(context) ?: ""

    val configBottomMenu: List<BottomMenuItem>
        get() = toBottomMenuItems(configSection<List<Map<String, Any>>>("bottom_menu") ?: listOf())

    val configEpaperMenu: List<EPaperMenuItem>
        get() = (configSection<List<Map<String, Any>>>("epaper_menu") ?: listOf()).map {
            EPaperMenuItem(it["title"] as String, it["type"] as String, it["hidden"] == true)
        }

    val configPrivateAreaMenu: List<ProfileMenuItem>
        get() = (configSection<List<Map<String, Any>>>("private_area_menu") ?: listOf()).map {
            ProfileMenuItem(it["title"] as String, ProfileMenuItemAction.valueOf(it["action"] as String), it["data"] as String)
        }

    val cookieAdvId: Map<String, String> get() = cookieInfo("adv_id")
    val cookieTestSettings: Map<String, Any>? get() = configSection("cookie_test")
    val relatedAppsSettings: List<Map<String, String>>? get() = configSection("related_apps")

    @Suppress("UNCHECKED_CAST")
    protected fun cookieInfo(name: String): Map<String, String> =
        ((configMap[CONFIG_COOKIES_KEY] as Map<String, Any>?)?.get(name) as Map<String, Any>?)
            ?.mapValues { it.value.toString() } ?: mapOf()

    fun getStatsTabMap(): Map<String, String> = configSection("stats_tabs") ?: mapOf()

    fun getStatsMenu(originTrack: String): String? = configSection<Map<String, String>>("stats_menu")?.get(originTrack)

    fun getEpaperSplashpageAdvTime() = configLong("epaper_splashpage_adv_time")
    fun getEpaperSplashpageWaitTime() = configLong("epaper_splashpage_wait_time")

    val isBannerInfoEnabled get() = configBoolean("banner_info_enabled")
    fun bannerInfoStart() = configLong("banner_info_start")
    fun bannerInfoEnd() = configLong("banner_info_end")
    fun bannerInfoTitle() = configString("banner_info_title")
    fun bannerInfoContent() = configString("banner_info_content")

    val asoIsEnabled get() = configBoolean("aso_enabled")
    val asoAppVersion get() = configString("aso_app_version")
    val asoFirstOpening get() = configLong("aso_first_opening").toInt()
    val asoSecondOpening get() = configLong("aso_second_opening").toInt()
    val asoMessage get() = configString("aso_message")
    val asoButton1Text get() = configString("aso_button1_text")
    val asoButton2Text get() = configString("aso_button2_text")
    val asoButton3Text get() = configString("aso_button3_text")
    val asoButton1Link get() = configString("aso_button1_link")
    val asoButton2Link get() = configString("aso_button2_link")

    fun getRegexp(key: String, context: Context): String? = configVarsManager.getServiceVar(key).ifEmpty { null }

    /** False for the URLs that the browser regexp sends to the external browser. */
    fun openInWebview(context: Context, url: String): Boolean =
        getRegexp(CONFIG_VAR_REGEXP_BROWSER, context)?.toRegex()?.containsMatchIn(url) != true

    fun getArticleTemplateUrl(isAttachment: Boolean, isFavorite: Boolean): String =
        configVarsManager.getServiceVar(CONFIG_VAR_ARTICLE_TEMPLATE)

    fun replaceAPNGatewayParams(url: String): String = replaceAPNGatewayParams(url, "", "")

    fun replaceAPNGatewayParams(url: String, edition: String, issue: String): String = url
        .replace("{uuid}", deviceId)
        .replace("{appname}", appName)
        .replace("{appversion}", appVersion)
        .replace("{devicetype}", formattedDeviceType)
        .replace("{edition}", edition)
        .replace("{issue}", issue)

    fun webViewExtraHeaders(): Map<String, String> =
        configSection<Map<String, Any>>("webview_extra_headers")?.mapValues { replaceAPNGatewayParams(it.value.toString()) } ?: mapOf()

    fun webViewUserAgentRewrite(userAgent: String): String = "$userAgent ${configString("webview_user_agent_suffix")}".trim()

    fun webViewGetParamToAppend(): String = replaceAPNGatewayParams(configString("webview_get_params"))

    companion object {
        const val CONFIG_FILE_NAME = "config.json"
        const val LABELS_FILE_NAME = "labels.json"
        const val CONFIG_SECTION = "settings"
        const val SUFFIX_STAGE = "_stage"
        const val CONFIG_COOKIES_KEY = "cookies"

        const val BUILD_CONFIG_VPN_COOKIE_USERNAME = "VPN_COOKIE_USERNAME"
        const val BUILD_CONFIG_VPN_COOKIE_PASSWORD = "VPN_COOKIE_PASSWORD"
        const val DEVICE_TYPE_MOBILE = "mobile"
        const val DEVICE_TYPE_TABLET = "tablet"

        const val CONFIG_VAR_SSO_TRANSACTION = "sso_transaction"
        const val CONFIG_VAR_REGEXP_ARTICLE = "regexp_article"
        const val CONFIG_VAR_REGEXP_BROWSER = "regexp_browser"
        const val CONFIG_VAR_ARTICLE_TEMPLATE = "article_template_url"
        const val CONFIG_VAR_TOO_MANY_BIND_URL = "too_many_bind_url"
        const val CONFIG_VAR_APPNEWSTAND_CALENDAR = "appnewsstand_calendar"
        const val CONFIG_VAR_APPNEWSTAND_SLIDER = "appnewsstand_slider"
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
