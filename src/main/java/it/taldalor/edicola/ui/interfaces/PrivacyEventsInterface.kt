/*
 * Callback that receives a consent status as a single Boolean.
 */
package it.taldalor.edicola.ui.interfaces

interface PrivacyEventsInterface {
    fun onConsentChanged(status:Boolean)
}
