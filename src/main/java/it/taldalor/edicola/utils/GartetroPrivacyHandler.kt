/*
 * Bridges the Gartetro consent SDK to the app's privacy handler. initGartetro stores two cookie
 * values, configures and initializes the SDK, registers this object as its change listener and
 * writes the consent cookie once. On each later consent change, the cookie is rewritten, a
 * privacy-confirmed deep link is broadcast and registered listeners learn whether purposes 1
 * through 10 all have consent.
 */
package it.taldalor.edicola.utils

import android.app.Application
import android.content.Context
import com.gartetro.iab.GartetroCMP
import com.gartetro.iab.GartetroCMPChangeListener
import com.gartetro.iab.GartetroCMPConfig
import it.taldalor.edicola.common.setCookieFromInfo
import it.taldalor.edicola.ui.interfaces.PrivacyEventsInterface
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver

class GartetroPrivacyHandler(
    application: Application,
    var customSettings: CustomSettings
) : PrivacyHandler(application), GartetroCMPChangeListener {
    var defaultConsentValue = ""

    var positiveConsentValue = ""

    fun initGartetro(
        siteId: String,
        cookiePolicyId: String,
        defaultConsentValue: String,
        positiveConsentValue: String
    ) {
        // Stored first so that the cookie written at the end of this method, and on every later
        // change, picks the right value.
        this.defaultConsentValue = defaultConsentValue
        this.positiveConsentValue = positiveConsentValue

        val gartetroCMPConfig = GartetroCMPConfig.builder()
            .gdprEnabled(true)
            .siteId(siteId)
            .acceptIfDismissed(false)
            .forceConsent(false)
            .cookiePolicyId(cookiePolicyId)
            .preventDismissWhenLoaded(false)
            .googleAds(true)
            .applyStyles(true).build()

        GartetroCMP.initialize(application, gartetroCMPConfig)
        // Registering makes the SDK call onConsentChanged whenever the user's choices change.
        GartetroCMP.registerChangeListener(this)

        // Writes the cookie immediately to reflect consent that is already stored, without waiting
        // for a change.
        setGartetroCookie()
    }

    fun areAllConsentsGiven(): Boolean {
        // every purpose id from 1 to 10 must be consented
        for (i in 1..10) {
            // Stops at the first missing purpose, so consent for 1 through 9 but not 10 still
            // yields false.
            if (!GartetroCMP.getStorage().isPurposeConsentGivenForPurposeId(i)) {
                return false
            }
        }

        return true
    }

    private fun setGartetroCookie() {
        // All-or-nothing: any single missing purpose falls back to defaultConsentValue.
        val cookieValue = if (areAllConsentsGiven()) positiveConsentValue else defaultConsentValue
        setCookieFromInfo(customSettings.cookieGartetroInfo, cookieValue)
    }

    override fun onConsentChanged() {
        setGartetroCookie()
        // The cookie is rewritten before the broadcast and the listener notification run.
        val link = AppDeepLinks.createDeepLinkInvoke(AppDeepLinks.DEEP_LINK_TYPE_SET_PRIVACY_CONFIRMED)
        DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(application, link)
        notifyPrivacyListenersUpdated(areAllConsentsGiven())
    }

    override fun isPrivacyConsentGiven(): Boolean {
        return areAllConsentsGiven()
    }

    override fun showCookiePolicy(context: Context) {
        GartetroCMP.showCookiePolicy(context)
    }

    override fun editConsent(context: Context) {
        GartetroCMP.editConsent(context)
    }

    override fun askConsent(context: Context) {
        GartetroCMP.askConsent(context)
    }

    private fun notifyPrivacyListenersUpdated(consentStatus: Boolean) {
        synchronized(mPrivacyEnventsListeners) {
            // Iterates over an array copy, so a listener that removes itself during the callback
            // does not disturb the loop.
            for (pei in mPrivacyEnventsListeners.toTypedArray()) {
                pei.onConsentChanged(consentStatus)
            }
        }
    }
}
