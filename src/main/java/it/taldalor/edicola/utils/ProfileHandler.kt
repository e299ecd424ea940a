/*
 * Abstract contract for user accounts. Subclasses implement showing login and profile screens,
 * login from a Bundle, logout, a session check against a URL, auto-login, loading and caching user
 * data, and registering profile and profile-button listeners. The base class only holds the
 * application and a profile-button list. The companion object holds string keys named for user
 * fields.
 */
package it.taldalor.edicola.utils

import android.app.Application
import android.content.Context
import android.os.Bundle

import it.taldalor.edicola.models.view.ProfileButton
import it.taldalor.edicola.ui.interfaces.ProfileButtonsListenerInterface
import it.taldalor.edicola.ui.interfaces.ProfileEventsListenerInterface

import java.util.HashMap

abstract class ProfileHandler(application: Application){

    val application: Application

    /**
     * A read-only List that starts empty. Because the property is a var, it changes only when a
     * whole new list is assigned.
     */
    var profileButtons = listOf<ProfileButton>()

    init {
        this.application = application
    }

    abstract fun init()

    abstract fun showLogin(context: Context)

    abstract fun showProfile(context: Context)

    abstract fun loadUserData()

    abstract fun cachedUserData(): HashMap<String, String>?

    abstract fun getDisplayName(): String

    abstract fun isLogged(): Boolean

    abstract fun addProfileEventsListener(listener: ProfileEventsListenerInterface)

    abstract fun removeProfileEventsListener(listener: ProfileEventsListenerInterface)

    abstract fun addProfileButtonsEventsListener(listener: ProfileButtonsListenerInterface)

    abstract fun removeProfileButtonsEventsListener(listener: ProfileButtonsListenerInterface)

    abstract fun login(data: Bundle)

    abstract fun logout()

    abstract fun checkLoginSession(url: String)

    abstract fun startAutoLogin()

    abstract fun updateProfileButtonsList()

    /**
     * These are plain val rather than const, so callers read them through the companion instance
     * instead of having them inlined.
     */
    companion object {
        val USER_DATA_UUID = "UUID"
        val USER_DATA_FIRST_NAME = "firstName"
        val USER_DATA_LAST_NAME = "lastName"
        val USER_DATA_EMAIL = "email"
    }
}
