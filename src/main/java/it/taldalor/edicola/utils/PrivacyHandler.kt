/*
 * Base for consent handling. Subclasses implement asking for consent, editing it, showing the
 * cookie policy and reporting whether consent is given. The base class keeps the application and a
 * listener list. Adding skips listeners already present, removing ignores absent ones, and both
 * lock on the list object.
 */
package it.taldalor.edicola.utils

import android.app.Application
import android.content.Context

import it.taldalor.edicola.ui.interfaces.PrivacyEventsInterface

abstract class PrivacyHandler(application: Application){

    val application: Application

    init {
        this.application = application
    }

    abstract fun askConsent(context: Context)
    abstract fun editConsent(context: Context)
    abstract fun showCookiePolicy(context: Context)
    abstract fun isPrivacyConsentGiven() : Boolean
    /**
     * Adding and removing lock on whichever list this field holds at that moment, so assigning a
     * new list changes the lock they share.
     */
    @Volatile
    var mPrivacyEnventsListeners: MutableList<PrivacyEventsInterface> = arrayListOf<PrivacyEventsInterface>()


    fun addPrivacyEventsListener(listener: PrivacyEventsInterface) {
        synchronized(mPrivacyEnventsListeners){
            if(!mPrivacyEnventsListeners.contains(listener)) mPrivacyEnventsListeners.add(listener)
        }
    }

    fun removePrivacyEventsListener(listener: PrivacyEventsInterface) {
        synchronized(mPrivacyEnventsListeners) {
            if (mPrivacyEnventsListeners.contains(listener)) mPrivacyEnventsListeners.remove(listener)
        }
    }

}
