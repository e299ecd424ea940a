/*
 * Targets of LoginEventsBroadcastReceiver: logged-in status, user data bundles and requests to
 * show login.
 */
package it.taldalor.edicola.ui.interfaces

import android.os.Bundle

interface LoginEventsHandlerInterface {
    fun notifyLoggedStatus(loggedIn: Boolean)
    fun userDataReceived(userData: Bundle)
    fun showLogin()
}
