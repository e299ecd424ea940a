/*
 * Single callback that PlayerEventsBroadcastReceiver invokes for its ping event.
 */
package it.taldalor.edicola.ui.interfaces

interface PlayerEventsHandlerInterface {
    fun ping()
}
