/*
 * Profile event callbacks: user data as a string map, auto-login outcome or error, login errors
 * and login status changes.
 */
package it.taldalor.edicola.ui.interfaces

import java.util.HashMap

interface ProfileEventsListenerInterface {
    fun onUserDataReceived(userData: HashMap<String, String>)
    fun onAutoLoginEnded(logged:Boolean)
    fun onAutoLoginError(error:String)
    fun onLoginError(error:String)
    fun onUserLoginStatusChanged(logged:Boolean)
}
