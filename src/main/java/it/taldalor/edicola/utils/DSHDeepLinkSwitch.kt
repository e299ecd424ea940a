/*
 * Dispatches a parsed DSHDeepLink to the matching callback of the DSHDeepLinkHandler it is built
 * with, choosing first by action (close, open, invoke or store) and then by type. The optional
 * params map goes unchanged to whichever callback runs. An action or type with no branch does
 * nothing, because each when is a statement without an else. The one exception is close, where
 * every type other than paywall reaches onClose.
 */
package it.taldalor.edicola.utils

import it.taldalor.dshdeeplinkmanager.DSHDeepLink

class DSHDeepLinkSwitch(val deepLinkHandler: DSHDeepLinkHandler) {

    /**
     * params defaults to an empty map, so callers with no extra data can pass just the link.
     */
    fun switch(deeplink: DSHDeepLink, params: Map<String, Any> = mapOf()) {
        when(deeplink.action){
            AppDeepLinks.DEEP_LINK_ACTION_CLOSE -> when(deeplink.type) {
                AppDeepLinks.DEEP_LINK_TYPE_PAYWALL -> deepLinkHandler.onClosePaywall(deeplink, params)
                else -> deepLinkHandler.onClose(deeplink, params)
            }
            // Open handles six types; any other open type is dropped without a callback.
            AppDeepLinks.DEEP_LINK_ACTION_OPEN -> when(deeplink.type){
                AppDeepLinks.DEEP_LINK_TYPE_APP_STORE -> deepLinkHandler.onOpenAppStore(deeplink, params)
                AppDeepLinks.DEEP_LINK_TYPE_BROWSER -> deepLinkHandler.onOpenBrowser(deeplink, params)
                AppDeepLinks.DEEP_LINK_TYPE_LINK -> deepLinkHandler.onOpenLink(deeplink, params)
                AppDeepLinks.DEEP_LINK_TYPE_LOGIN -> deepLinkHandler.onOpenLogin(deeplink, params)
                AppDeepLinks.DEEP_LINK_TYPE_PAYWALL -> deepLinkHandler.onOpenPaywall(deeplink, params)
                AppDeepLinks.DEEP_LINK_TYPE_TAB -> deepLinkHandler.onOpenTab(deeplink, params)
            }
            // Type constants and callback names do not always match: set-privacy-confirmed calls
            // onInvokeSetPrivacyConsent, show-privacy calls onInvokeShowCookiePolicyPage and
            // show-memory-manager calls onInvokeShowMemoryPage.
            AppDeepLinks.DEEP_LINK_ACTION_INVOKE -> when(deeplink.type) {
                AppDeepLinks.DEEP_LINK_TYPE_SET_PRIVACY_CONFIRMED -> deepLinkHandler.onInvokeSetPrivacyConsent(deeplink, params)
                AppDeepLinks.DEEP_LINK_TYPE_SHOW_MEMORY_MANAGER -> deepLinkHandler.onInvokeShowMemoryPage(deeplink, params)
                AppDeepLinks.DEEP_LINK_TYPE_SHOW_INFO -> deepLinkHandler.onInvokeShowInfoPage(deeplink, params)
                AppDeepLinks.DEEP_LINK_TYPE_SHOW_PRIVACY -> deepLinkHandler.onInvokeShowCookiePolicyPage(deeplink, params)
                AppDeepLinks.DEEP_LINK_TYPE_EDIT_PRIVACY_CONSENT -> deepLinkHandler.onInvokeShowEditConsentPage(deeplink, params)
                AppDeepLinks.DEEP_LINK_TYPE_OPEN_MAIL -> deepLinkHandler.onInvokeSendMailIntent(deeplink, params)
                AppDeepLinks.DEEP_LINK_TYPE_LOGIN_HIDDEN_ACTION -> deepLinkHandler.onInvokeStartLoginHiddenAction(deeplink, params)
                AppDeepLinks.DEEP_LINK_TYPE_LOGOUT_HIDDEN_ACTION -> deepLinkHandler.onInvokeStartLogoutHiddenAction(deeplink, params)
                AppDeepLinks.DEEP_LINK_TYPE_ADD_LOADING_EVENT -> deepLinkHandler.onInvokeAddLoadingEvent(deeplink, params)
                AppDeepLinks.DEEP_LINK_TYPE_REMOVE_LOADING_EVENT -> deepLinkHandler.onInvokeRemoveLoadingEvent(deeplink, params)
                AppDeepLinks.DEEP_LINK_TYPE_OPEN_EXTERNAL_BROWSER -> deepLinkHandler.onInvokeOpenExternalBrowser(deeplink, params)
                AppDeepLinks.DEEP_LINK_TYPE_SUBSCRIPTIONS_PAGE -> deepLinkHandler.onInvokeOpenSubscriptionPage(deeplink, params)
            }
            // Buy and restore are checked with two plain ifs rather than a when, so any other
            // store type falls through with no callback.
            AppDeepLinks.DEEP_LINK_ACTION_STORE -> {
                if (deeplink.type == AppDeepLinks.DEEP_LINK_TYPE_BUY) deepLinkHandler.onStoreBuy(deeplink, params)
                if (deeplink.type == AppDeepLinks.DEEP_LINK_TYPE_RESTORE) deepLinkHandler.onStoreRestore(deeplink, params)
            }
        }
    }
}
