/*
 * Defines one overridable callback per deeplink action, each receiving the parsed DSHDeepLink and
 * an optional parameter map. Every body is empty, so a subclass overrides only the actions it
 * wants and calls for any other action do nothing. Nothing here links a method to an action
 * string, so choosing which callback runs is up to the caller. The params type admits null even
 * though its default is an empty map, so overrides must handle both.
 */
package it.taldalor.edicola.utils

import it.taldalor.dshdeeplinkmanager.DSHDeepLink

/**
 * Abstract class per la gestione delle azioni dei deeplink taldalor.
 * Le implementazioni predefinite non fanno nulla.
 */
abstract class DSHDeepLinkHandler {
    /**
     * Kotlin forbids overrides from redeclaring default values, so these empty-map defaults apply
     * whenever a caller omits params, whichever subclass is used.
     */
    open fun onOpenPaywall(deeplink: DSHDeepLink, params: Map<String, Any?>? = emptyMap()) { }
    open fun onClosePaywall(deeplink: DSHDeepLink, params: Map<String, Any?>? = emptyMap()) { }
    open fun onOpenTab(deeplink: DSHDeepLink, params: Map<String, Any?>? = emptyMap()) { }
    open fun onClose(deeplink: DSHDeepLink, params: Map<String, Any?>? = emptyMap()) { }
    open fun onOpenBrowser(deeplink: DSHDeepLink, params: Map<String, Any?>? = emptyMap()) { }
    open fun onOpenLink(deeplink: DSHDeepLink, params: Map<String, Any?>? = emptyMap()) { }
    open fun onOpenLogin(deeplink: DSHDeepLink, params: Map<String, Any?>? = emptyMap()) { }
    open fun onOpenAppStore(deeplink: DSHDeepLink, params: Map<String, Any?>? = emptyMap()) { }
    open fun onStoreBuy(deeplink: DSHDeepLink, params: Map<String, Any?>? = emptyMap()) { }
    open fun onStoreRestore(deeplink: DSHDeepLink, params: Map<String, Any?>? = emptyMap()) { }

    /**
     * The onInvoke callbacks have the same signature and empty default as the others.
     */
    open fun onInvokeOpenSubscriptionPage(deeplink: DSHDeepLink, params: Map<String, Any?>? = emptyMap()) { }

    open fun onInvokeOpenExternalBrowser(deeplink: DSHDeepLink, params: Map<String, Any?>? = emptyMap()) { }

    open fun onInvokeSendMailIntent(deeplink: DSHDeepLink, params: Map<String, Any?>? = emptyMap()) { }
    /**
     * Add and remove come as separate callbacks; overriding only one of the pair leaves the other
     * doing nothing.
     */
    open fun onInvokeAddLoadingEvent(deeplink: DSHDeepLink, params: Map<String, Any?>? = emptyMap()) { }
    open fun onInvokeRemoveLoadingEvent(deeplink: DSHDeepLink, params: Map<String, Any?>? = emptyMap()) { }
    open fun onInvokeSetPrivacyConsent(deeplink: DSHDeepLink, params: Map<String, Any?>? = emptyMap()) { }
    open fun onInvokeShowMemoryPage(deeplink: DSHDeepLink, params: Map<String, Any?>? = emptyMap()) { }
    open fun onInvokeShowInfoPage(deeplink: DSHDeepLink, params: Map<String, Any?>? = emptyMap()) { }
    open fun onInvokeShowEditConsentPage(deeplink: DSHDeepLink, params: Map<String, Any?>? = emptyMap()) { }
    open fun onInvokeShowCookiePolicyPage(deeplink: DSHDeepLink, params: Map<String, Any?>? = emptyMap()) { }
    open fun onInvokeStartLoginHiddenAction(deeplink: DSHDeepLink, params: Map<String, Any?>? = emptyMap()) { }
    open fun onInvokeStartLogoutHiddenAction(deeplink: DSHDeepLink, params: Map<String, Any?>? = emptyMap()) { }
}
