/*
 * Callback pair that DeepLinkBroadcastReceiver invokes with a parsed DSHDeepLink or a parse error
 * message.
 */
package it.taldalor.edicola.ui.interfaces

import it.taldalor.dshdeeplinkmanager.DSHDeepLink

interface DeepLinkReceivedInterface {
    fun onDeepLinkReceived(deeplink:DSHDeepLink)
    fun onDeepLinkError(error:String)
}
