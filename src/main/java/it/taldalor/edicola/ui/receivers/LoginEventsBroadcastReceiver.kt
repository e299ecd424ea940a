/*
 * Routes login events as string codes over an app-local broadcast. sendLoginActionBroadcast sets a
 * fixed action, the event code and an optional Bundle payload. onReceive maps each code to one
 * LoginEventsHandlerInterface call. A receiver must be registered for
 * INTENT_ACTION_HANDLE_LOGIN_EVENT to see these intents.
 */
package it.taldalor.edicola.ui.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import it.taldalor.edicola.ui.interfaces.LoginEventsHandlerInterface

class LoginEventsBroadcastReceiver(
    val eventsHandlerInterface: LoginEventsHandlerInterface
) : BroadcastReceiver() {

    companion object {
        const val LOGGED_IN_EVENT = "logged_in"
        const val LOGGED_OUT_EVENT = "logged_out"
        const val SHOW_LOGIN_EVENT = "show_login"
        const val USER_DATA_RECEIVED_EVENT = "user_data_received"
        const val GET_USER_DATA_EVENT = "get_user_data"

        const val INTENT_EXTRA_LOGIN_EVENT = "login_event"
        const val INTENT_EXTRA_EVENT_PAYLOAD = "event_payload"
        const val INTENT_ACTION_HANDLE_LOGIN_EVENT = "handle_login_event"

        fun sendLoginActionBroadcast(context: Context, event: String, payload: Bundle?) {
            val broadcastIntent = Intent()
            broadcastIntent.action = INTENT_ACTION_HANDLE_LOGIN_EVENT
            broadcastIntent.putExtra(INTENT_EXTRA_LOGIN_EVENT, event)
            // When the payload is null the extra is left out, so onReceive reads it back as null.
            if (payload != null)
                broadcastIntent.putExtra(INTENT_EXTRA_EVENT_PAYLOAD, payload)
            broadcastIntent.setPackage(context.packageName)
            context.sendBroadcast(broadcastIntent)
        }
    }


    override fun onReceive(context: Context, intent: Intent) {
        // A missing event extra becomes the empty code, which matches no branch below and is
        // ignored.
        val loginEvent = intent.extras?.get(INTENT_EXTRA_LOGIN_EVENT) as String? ?: ""
        val bundle = intent.extras?.get(INTENT_EXTRA_EVENT_PAYLOAD) as Bundle?
        when (loginEvent) {
            LOGGED_IN_EVENT -> eventsHandlerInterface.notifyLoggedStatus(true)
            LOGGED_OUT_EVENT -> eventsHandlerInterface.notifyLoggedStatus(false)
            SHOW_LOGIN_EVENT -> eventsHandlerInterface.showLogin()
            // User data is forwarded only when a payload Bundle was attached; without one the
            // event is dropped silently.
            USER_DATA_RECEIVED_EVENT -> {
                if(bundle != null)
                    eventsHandlerInterface.userDataReceived(bundle)
            }
        }
    }
}
