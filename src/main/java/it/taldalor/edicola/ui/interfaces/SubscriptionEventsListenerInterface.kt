/*
 * Callbacks for a subscription status given as an Int and for subscription errors given as text.
 */
package it.taldalor.edicola.ui.interfaces

interface SubscriptionEventsListenerInterface {
    fun onUserSubscriptionStatusChanged(subscription: Int)
    fun onUserSubscriptionError(error:String)
}
