/*
 * Dispatches player events received by broadcast to a PlayerEventsHandlerInterface, and ping is
 * the only code it handles.
 */
package it.taldalor.edicola.ui.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import it.taldalor.edicola.ui.interfaces.PlayerEventsHandlerInterface

class PlayerEventsBroadcastReceiver(val eventsHandlerInterface: PlayerEventsHandlerInterface) : BroadcastReceiver() {
    companion object {
        const val INTENT_EXTRA_PLAYER_EVENT = "player_event"
        const val INTENT_ACTION_HANDLE_PLAYER_EVENTS = "handle_player_events"
        const val PING_EVENT = "ping"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // A missing event extra becomes the empty code, and the empty code, like any code other
        // than ping, is ignored.
        when (intent.extras?.get(INTENT_EXTRA_PLAYER_EVENT) as String? ?: ""){
            PING_EVENT -> eventsHandlerInterface.ping()
        }
    }
}
