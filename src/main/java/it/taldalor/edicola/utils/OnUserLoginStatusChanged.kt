/*
 * Callback notified with the user's new logged-in state.
 */
package it.taldalor.edicola.utils

interface OnUserLoginStatusChanged {
    fun handleLoginStatusChanged(logged: Boolean)
}
