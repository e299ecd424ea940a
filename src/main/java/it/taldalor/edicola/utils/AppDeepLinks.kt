package it.taldalor.edicola.utils

import java.net.URLEncoder
import kotlin.text.Charsets

object AppDeepLinks {

    val DEEP_LINK_ACTION_STORE = "store"
    val DEEP_LINK_ACTION_INVOKE = "invoke"
    val DEEP_LINK_ACTION_OPEN = "open"
    val DEEP_LINK_ACTION_CLOSE = "close"
    val DEEP_LINK_ACTION_LOGIN_COMPLETED = "logincompleted"

    val DEEP_LINK_TYPE_PAYWALL = "paywall"
    val DEEP_LINK_TYPE_SUBSCRIPTIONS_PAGE = "subscriptions_page"
    val DEEP_LINK_TYPE_APP_STORE = "appstore"
    val DEEP_LINK_TYPE_BUY = "buy"
    val DEEP_LINK_TYPE_LINK = "link"
    val DEEP_LINK_TYPE_MENU = "menu"
    val DEEP_LINK_TYPE_TAB = "tab"
    val DEEP_LINK_TYPE_LOGIN = "login"
    val DEEP_LINK_TYPE_RESTORE = "restore"
    val DEEP_LINK_TYPE_SHOW_PRIVACY = "show_privacy"
    val DEEP_LINK_TYPE_EDIT_PRIVACY_CONSENT = "edit_consent"
    val DEEP_LINK_TYPE_SHOW_INFO = "show_info"
    val DEEP_LINK_TYPE_SHOW_MEMORY_MANAGER = "show_memory_manager"
    val DEEP_LINK_TYPE_OPEN_MAIL = "open_mail"
    val DEEP_LINK_TYPE_SET_PRIVACY_CONFIRMED = "set_privacy_confrimed"
    val DEEP_LINK_TYPE_LOGIN_HIDDEN_ACTION = "login_hidden_action"
    val DEEP_LINK_TYPE_LOGOUT_HIDDEN_ACTION = "logout_hidden_action"
    val DEEP_LINK_TYPE_ADD_LOADING_EVENT = "add_loading_event"
    val DEEP_LINK_TYPE_REMOVE_LOADING_EVENT = "remove_loading_event"
    val DEEP_LINK_TYPE_OPEN_EXTERNAL_BROWSER = "open_external_browser"
    val DEEP_LINK_TYPE_BROWSER = "browser"

    val DEEP_LINK_PARAM_EMAIL = "email"
    val DEEP_LINK_PARAM_NAME = "name"
    val DEEP_LINK_PARAM_SECTION = "section"
    val DEEP_LINK_PARAM_SUBJECT = "subject"
    val DEEP_LINK_PARAM_URL = "url"

    val DEEP_LINK_SCHEMA = "dsh://"


    //dsh://invoke/edit_consent
    fun createDeepLinkInvoke(method: String): String {

        val actionStr = when (method) {
            "privacy" -> "edit_consent"
            "info" -> "show_info"
            "memory_manager" -> "show_memory_manager"
            else -> method
        }

        return DEEP_LINK_SCHEMA + DEEP_LINK_ACTION_INVOKE + "/" + actionStr
    }

    fun createDeepLinkInvokeWitParams(action: String, params: Map<String, String>): String {
        return createDeepLinkInvoke(action) + "?" + params.keys.joinToString("&") { key ->
            "${key}=${params[key]}"
        }
    }

    fun createDeepLinkOpenLink(url: String): String {
        // Uses form encoding, so "a b/c" becomes "a+b%2Fc" and the whole URL stays a single url
        // parameter value.
        val urlEncoded = URLEncoder.encode(url, Charsets.UTF_8.name())
        return DEEP_LINK_SCHEMA + DEEP_LINK_ACTION_OPEN + "/" + DEEP_LINK_TYPE_LINK + "?url=" + urlEncoded
    }

    fun createDeepLinkOpenPaywall(queryString: String): String {

        // Unlike the close variant, the "?" is always added, even for an empty query string.
        return AppDeepLinks.DEEP_LINK_SCHEMA + AppDeepLinks.DEEP_LINK_ACTION_OPEN + "/" + AppDeepLinks.DEEP_LINK_TYPE_PAYWALL + "?" + queryString
    }

    fun createDeepLinkClosePaywall(queryString: String): String {
        var result = DEEP_LINK_SCHEMA + DEEP_LINK_ACTION_CLOSE + "/" + DEEP_LINK_TYPE_PAYWALL
        if (queryString != "") {
            result += "?" + queryString
        }
        return result
    }

    fun createDeepLinkOpenDownloadedIssues(): String {

        return AppDeepLinks.DEEP_LINK_SCHEMA + AppDeepLinks.DEEP_LINK_ACTION_OPEN + "/" + DEEP_LINK_TYPE_MENU + "/" + DEEP_LINK_PARAM_NAME + "/epaper/" + DEEP_LINK_PARAM_SECTION + "/lemiecopie"
    }
}
