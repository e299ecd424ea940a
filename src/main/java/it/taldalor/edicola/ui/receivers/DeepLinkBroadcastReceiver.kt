/*
 * Carries deep-link strings through an app-local broadcast. sendDeepLinkBroadcast packs the string
 * under a fixed action and extra. onReceive parses it with DSHDeepLinkManager and passes either
 * the result or the parse error to the listener. A receiver only sees these intents if it is
 * registered for INTENT_ACTION_HANDLE_DEEPLINK.
 */
package it.taldalor.edicola.ui.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkException
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkManager
import it.taldalor.edicola.ui.interfaces.DeepLinkReceivedInterface
import timber.log.Timber

class DeepLinkBroadcastReceiver(val listener: DeepLinkReceivedInterface) : BroadcastReceiver() {
    companion object {
        const val INTENT_EXTRA_DEEPLINK = "deeplink"
        const val INTENT_ACTION_HANDLE_DEEPLINK = "handle_deeplink"

        fun sendDeepLinkBroadcast(context:Context, deeplink:String){
            val broadcastIntent = Intent()
            broadcastIntent.action = INTENT_ACTION_HANDLE_DEEPLINK
            broadcastIntent.putExtra(INTENT_EXTRA_DEEPLINK, deeplink)
            // Setting the package limits delivery to this app, so matching receivers in other apps
            // are not targeted.
            broadcastIntent.setPackage(context.packageName)
            context.sendBroadcast(broadcastIntent)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra is not skipped: it is passed to the parser as an empty string.
        val dp = intent.extras?.getString(INTENT_EXTRA_DEEPLINK)?:""
        Timber.i("DeepLinkBroadcastReceiver %s", intent.extras?.getString(INTENT_EXTRA_DEEPLINK))
        try {
            val deeplink = DSHDeepLinkManager.parse(dp)
            Timber.i("Deeplink entering process %s ", dp)
            listener.onDeepLinkReceived(deeplink)
        }catch (e:DSHDeepLinkException) {
            Timber.e("Deeplink parsing error %s ", e.message)
            listener.onDeepLinkError(e.message?:"Deeplink parsing error")
        }
    }
}
