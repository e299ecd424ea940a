/*
 * Reports whether the deep-link manager can parse a string, logging the parse error and returning
 * false when parsing throws.
 */
package it.taldalor.edicola.common

import it.taldalor.dshdeeplinkmanager.DSHDeepLinkException
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkManager
import timber.log.Timber

fun DSHDeepLinkManager.isDeepLink(deepLink: String): Boolean {
    return try {
        parse(deepLink)
        true
    } catch (e: DSHDeepLinkException) {
        Timber.e("Deeplink parsing error %s ", e.message)
        false
    }
}
