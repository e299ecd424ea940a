/*
 * Extends Settings with the cookie entries and lookups this app uses. The three cookie getters
 * read their named entries from configMap each time, through the protected cookieInfo, which
 * returns an empty map when the entry is missing. hashIdFieldName reads the app section through
 * the protected app(). getRegexp goes through configVarsManager, which is rebuilt on each access,
 * so it sees the latest backend services and the current preview mode.
 */
package it.taldalor.edicola.utils

/**
 * This app's settings: the names of its service vars, the cookies it sets from the config's "cookies" section
 * (name, path, domain, max_age) and its regular expressions.
 */
class CustomSettings(configMap: Map<String, Any>, labels: Map<String, Any>?) : Settings(configMap, labels) {

    /**
     * Recomputed on every read; values are turned into strings, so a max_age of 3600 comes back as
     * "3600". A "bind" entry that is not a map throws ClassCastException.
     */
    val cookieBindInfo: Map<String, String> get() = cookieInfo("bind")
    /**
     * The same lookup for the "check_bind" entry under "cookies"; an empty map when it is absent.
     */
    val cookieCheckBindInfo: Map<String, String> get() = cookieInfo("check_bind")
    /**
     * The same lookup for the "gartetro" entry under "cookies"; an empty map when it is absent.
     */
    val cookieGartetroInfo: Map<String, String> get() = cookieInfo("gartetro")

    /** The field of the user's profile that holds the hashed id. */
    val hashIdFieldName get() = app("hash_id_field_name")

    /**
     * The same as Settings.getRegexp without the unused Context; an empty value becomes null, so
     * callers can chain toRegex() with ?.
     */
    fun getRegexp(key: String): String? = configVarsManager.getServiceVar(key).ifEmpty { null }

    /**
     * CONFIG_COOKIES_KEY repeats the Settings value "cookies", so callers reach it through either
     * class. The CONFIG_VAR_ strings are service-var keys read through configVarsManager or
     * getRegexp, so each must match its key in the backend services and in the config's
     * config_vars section exactly.
     */
    companion object {
        const val CONFIG_COOKIES_KEY = Settings.CONFIG_COOKIES_KEY
        /**
         * The two CONFIG_FIELD_ names lack the CONFIG_VAR_ prefix because they name fields inside
         * config entries, not service vars.
         */
        const val CONFIG_FIELD_EXT_APPS_PACKAGE_NAME = "package_name"
        const val CONFIG_FIELD_EXT_APPS_EXT_FILENAME = "ext_filename"
        const val CONFIG_VAR_ANALYICS_ENABLED = "analyics_enabled"
        const val CONFIG_VAR_ANALYICS_LOGGED_SERVICE = "analyics_logged_service"
        const val CONFIG_VAR_ANALYICS_NOME_QL = "analyics_nome_ql"
        const val CONFIG_VAR_ANALYICS_TESTATA_PERIODICI = "analyics_testata_periodici"
        const val CONFIG_VAR_APPSFLYER_ENABLED = "appsflyer_enabled"
        const val CONFIG_VAR_APPSFLYER_KEY = "appsflyer_key"
        const val CONFIG_VAR_AR_ABBONAMENTI_LINK = "ar_abbonamenti_link"
        const val CONFIG_VAR_AR_ASSISTENZA_LINK = "ar_assistenza_link"
        const val CONFIG_VAR_AR_ELIMINAPROFILO_LINK = "ar_eliminaprofilo_link"
        const val CONFIG_VAR_AR_FAQ_LINK = "ar_faq_link"
        const val CONFIG_VAR_AR_GEDI_SMILE_LINK = "ar_gedi_smile_link"
        const val CONFIG_VAR_AR_INFONIELSEN_LINK = "ar_infonielsen_link"
        const val CONFIG_VAR_AR_INFO_PRIVACY_LINK = "ar_info_privacy_link"
        const val CONFIG_VAR_AR_NEWSLETTER_LINK = "ar_newsletter_link"
        const val CONFIG_VAR_AR_PROFILE_LINK = "ar_profile_link"
        const val CONFIG_VAR_AR_VANTAGGI_ABBONAMENTI_LINK = "ar_vantaggi_abbonamenti_link"
        const val CONFIG_VAR_CONTACT_US_ACTION = "contact_us_action"
        const val CONFIG_VAR_CONTACT_US_LABEL = "contact_us_label"
        const val CONFIG_VAR_GARTETRO_COOKIE_POLICY_ID = "gartetro_cookie_policy_id"
        const val CONFIG_VAR_GARTETRO_DEFAULT_CONSENT_VALUE = "gartetro_default_consent_value"
        const val CONFIG_VAR_GARTETRO_POSITIVE_CONSENT_VALUE = "gartetro_positive_consent_value"
        const val CONFIG_VAR_GARTETRO_SITE_ID = "gartetro_site_id"
        const val CONFIG_VAR_GIGYA_CONDITIONS = "gigya_conditions"
        const val CONFIG_VAR_GIGYA_DOMAIN = "gigya_domain"
        const val CONFIG_VAR_GIGYA_KEY = "gigya_key"
        const val CONFIG_VAR_GIGYA_NATIVE_ENABLED = "gigya_native_enabled"
        const val CONFIG_VAR_GIGYA_SCREENSET_NSS = "gigya_screenset_nss"
        const val CONFIG_VAR_GIGYA_SCREENSET_WEBVIEW = "gigya_screenset_webview"
        const val CONFIG_VAR_GIGYA_START_SCREEN = "gigya_start_screen"
        const val CONFIG_VAR_NIELSEN_APP_ID = "nielsen_app_id"
        const val CONFIG_VAR_NIELSEN_APP_NAME = "nielsen_app_name"
        const val CONFIG_VAR_NIELSEN_ASSET_ID = "nielsen_asset_id"
        const val CONFIG_VAR_NIELSEN_ENABLED = "nielsen_enabled"
        const val CONFIG_VAR_NIELSEN_NOL_DEV_DEBUG = "nielsen_nol_dev_debug"
        const val CONFIG_VAR_NIELSEN_SECTION = "nielsen_section"
        const val CONFIG_VAR_NIELSEN_SFCODE = "nielsen_sfcode"
        const val CONFIG_VAR_NIELSEN_TYPE = "nielsen_type"
        const val CONFIG_VAR_PARSE_APPLICATION_ID = "parse_application_id"
        const val CONFIG_VAR_PARSE_CLIENT_KEY = "parse_client_key"
        const val CONFIG_VAR_PARSE_ENABLED = "parse_enabled"
        const val CONFIG_VAR_PARSE_SERVER_URL = "parse_server_url"
        /**
         * A regular-expression key: getRegexp gives null for it when no value is set, so nothing
         * is matched.
         */
        const val CONFIG_VAR_REGEXP_PAYMENTS_PAGE = "regexp_payments_page"
        const val CONFIG_VAR_SALESFORCE_ACCESS_TOKEN = "salesforce_access_token"
        const val CONFIG_VAR_SALESFORCE_APP_ID = "salesforce_app_id"
        const val CONFIG_VAR_SALESFORCE_ENDPOINT_URL = "salesforce_endpoint_url"
        const val CONFIG_VAR_SALESFORCE_MID = "salesforce_mid"
        const val CONFIG_VAR_SSO_BACKURL_SET_ALL_COOKIES = "sso_backurl_set_all_cookies"
        const val CONFIG_VAR_SSO_BACKURL_UNSET_ALL_COOKIES = "sso_backurl_unset_all_cookies"
        const val CONFIG_VAR_SSO_BIND = "sso_bind"
        const val CONFIG_VAR_SSO_CHECK_BIND = "sso_check_bind"
        const val CONFIG_VAR_SSO_HMAC_SERVICE = "sso_hmac_service"
        const val CONFIG_VAR_SSO_LOGIN = "sso_login"
        const val CONFIG_VAR_SSO_PAYWALL = "sso_paywall"
        const val CONFIG_VAR_SSO_PAYWALL_G52 = "sso_paywall_g52"
        const val CONFIG_VAR_SSO_PWD_SET_ALL_COOKIES = "sso_pwd_set_all_cookies"
        const val CONFIG_VAR_SSO_SET_ALL_COOKIES = "sso_set_all_cookies"
        const val CONFIG_VAR_SSO_SET_ALL_COOKIES_CUSTOM = "sso_set_all_cookies_custom"
        const val CONFIG_VAR_SSO_TIMEOUT_PROCEDURE = "sso_timeout_procedure"
        const val CONFIG_VAR_SSO_UNBIND = "sso_unbind"
        const val CONFIG_VAR_SSO_UNSET_ALL_COOKIES = "sso_unset_all_cookies"
        const val CONFIG_VAR_SSO_UNSET_ALL_COOKIES_CUSTOM = "sso_unset_all_cookies_custom"
        const val CONFIG_VAR_TRACKING_LOGGED_SUFFIX = "tracking_logged_suffix"
        const val CONFIG_VAR_TWIPE_ENABLED = "twipe_enabled"
        const val CONFIG_VAR_TWIPE_ER_TAG = "twipe_er_tag"
        const val CONFIG_VAR_TWIPE_PRODUCT_NAME = "twipe_product_name"
        const val CONFIG_VAR_TWIPE_THUMBNAILURL = "twipe_thumbnailurl"
        const val CONFIG_VAR_WEBTREKK_ENABLED = "webtrekk_enabled"
        const val CONFIG_VAR_WEBTREKK_KEYS = "webtrekk_keys"
        const val CONFIG_VAR_WEBTREKK_LOGGED_SERVICE = "webtrekk_logged_service"
        const val CONFIG_VAR_WEBTREKK_NOME_QL = "webtrekk_nome_ql"
        const val CONFIG_VAR_WEBTREKK_TESTATA_PERIODICI = "webtrekk_testata_periodici"
    }
}
