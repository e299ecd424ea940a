/*
 * Abstract contract for a user's subscription state: implementations load it with
 * loadUserSubscriptions, return it from a cache as an Int level, and accept listeners through add
 * and remove.
 */
package it.taldalor.edicola.utils

import android.app.Application

import it.taldalor.edicola.ui.interfaces.SubscriptionEventsListenerInterface

abstract class SubscriptionHandler(val application: Application) {

    abstract fun subscriptionsPageUrl(): String?

    abstract fun addSubscriptionEventsListener(listener: SubscriptionEventsListenerInterface)
    abstract fun removeSubscriptionEventsListener(listener: SubscriptionEventsListenerInterface)
    /**
     * The companion defines levels 0, 1 and 2.
     */
    abstract fun getCachedUserSubscriptions(): Int
    abstract fun loadUserSubscriptions()

    companion object {
        const val NOT_SUBSCRIBED = 0
        const val SIMPLE_SUBSCRIPTION = 1
        const val EXTENDED_SUBSCRIPTION = 2
    }
}
