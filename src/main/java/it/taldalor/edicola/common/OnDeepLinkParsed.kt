/*
 * Parses a deep link and passes the result to the callback, returning the callback's value. A
 * parse failure is logged and yields null without calling the callback.
 */
package it.taldalor.edicola.common

import it.taldalor.dshdeeplinkmanager.DSHDeepLink
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkException
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkManager
import timber.log.Timber

fun <T> DSHDeepLinkManager.onDeepLinkParsed(deepLink: String, callback: (deeplinkParsed: DSHDeepLink) -> T?): T? {
    return try {
        val deeplinkParsed: DSHDeepLink = parse(deepLink)
        callback(deeplinkParsed)
    } catch (e: DSHDeepLinkException) {
        Timber.e("Deeplink parsing error %s ", e.message)
        null
    }
}
