/*
 * Reacts to subscription events by asking the activity's web view model to reload the current
 * page.
 */
package it.taldalor.edicola.ui.activities

import it.taldalor.edicola.ui.interfaces.SubscriptionEventsListenerInterface

class ReloadPageOnSubscriptionUpdate internal constructor(val activity: MainActivity) :
    SubscriptionEventsListenerInterface {
    override fun onUserSubscriptionStatusChanged(subscription: Int) {
        // The new subscription value is not inspected, so every status change causes a reload.
        activity.mWebViewViewModel.requestReloadCurrentPage()
    }

    /**
     * An error triggers the same reload as a status change, and the error text is not used.
     */
    override fun onUserSubscriptionError(error: String) {
        activity.mWebViewViewModel.requestReloadCurrentPage()
    }
}
