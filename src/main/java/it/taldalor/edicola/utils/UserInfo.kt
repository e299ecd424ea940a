/*
 * Builds the user info attached to analytics events from the profile's login state and from the
 * subscription handler's cached subscriptions and last auth info. The Webtrekk variant starts from
 * that same result and only replaces an empty promo or product id with Webtrekk's placeholder
 * constants.
 */
package it.taldalor.edicola.utils

import it.taldalor.edicola.DSApplication

/** The user's login and subscription state as the analytics events report it. */
fun getAnalyticsUserInfo(subscriptionHandler: SubscriptionHandler?, settings: Settings, loggedService: String): StatsHandler.UserInfo {
    // Only a true isLogged() counts, so a missing profile handler leaves the user anonymous.
    val logged = DSApplication.profileHandler?.isLogged() == true
    // This is null unless the handler is a CustomSubscriptionHandler, and each premium field below
    // then falls back to an empty string.
    val authInfo = (subscriptionHandler as? CustomSubscriptionHandler)?.lastAuthInfo
    return StatsHandler.UserInfo(
        loggedUser = if (logged) "logged" else "anonymous",
        loggedService = if (logged) loggedService else AnalyticsStatsHandler.DEFAULT_NOT_LOGGED_SERVICE,
        premiumStatus = (subscriptionHandler?.getCachedUserSubscriptions() ?: SubscriptionHandler.NOT_SUBSCRIBED).toString(),
        premiumPromoActive = authInfo?.promo_id ?: "",
        premiumProductActive = authInfo?.product_id ?: "",
        premiumUserType = authInfo?.type ?: "",
        premiumZone = authInfo?.zona ?: ""
    )
}

/** The same state for Webtrekk, which names a missing product and promo. */
fun getWebtrekkUserInfo(subscriptionHandler: SubscriptionHandler?, settings: Settings, loggedService: String): StatsHandler.UserInfo =
    getAnalyticsUserInfo(subscriptionHandler, settings, loggedService).let {
        it.copy(premiumPromoActive = it.premiumPromoActive.ifEmpty { WebTrekkStatsHandler.NO_PROMO },
            premiumProductActive = it.premiumProductActive.ifEmpty { WebTrekkStatsHandler.NO_PRODUCT })
    }
