/*
 * Tracks the user's subscription level by calling three single-sign-on endpoints (check bind,
 * bind, unbind) through the repository on the IO dispatcher. Each JSON reply is first stored as
 * the check-bind cookie and then mapped to an AuthResponse. handleResponse turns that reply into a
 * level from 0 to 2, sets or clears the bind cookie, keeps the reply in lastAuthInfo and tells
 * listeners when the level changes. loadUserSubscriptions runs checkUserBind on a main-thread
 * coroutine and reports either the level or an error to the same listeners.
 */
package it.taldalor.edicola.utils

import android.app.Application
import android.webkit.CookieManager

import com.google.gson.Gson
import com.google.gson.JsonElement

import it.android.limes.R
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.common.setCookieFromInfo
import it.taldalor.edicola.models.mappers.toAuthResponse
import it.taldalor.edicola.models.remote.AuthResponse
import it.taldalor.edicola.repositories.CustomHydraRepository
import it.taldalor.edicola.ui.interfaces.SubscriptionEventsListenerInterface

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

import timber.log.Timber

/**
 * With a null hydraRepository, checkUserBind, bindUser and unbindUser skip all work and return
 * null.
 */
class CustomSubscriptionHandler(
    application: Application,
    var hydraRepository: CustomHydraRepository?,
    var devicesList: List<Any>,
    var customSettings: CustomSettings
) : SubscriptionHandler(application) {

    // 0 = not a subscriber, 1 = subscriber, 2 = subscriber in the "sfoglio" zone
    var mUserSubscription: Int = 0

    /**
     * Adding, removing and notifying lock on this list, but loadUserSubscriptions walks it without
     * the lock.
     */
    val mListeners: MutableList<SubscriptionEventsListenerInterface> = ArrayList()

    val FIELD_DEVICES_LIST = "lista_device"
    val FIELD_GIGYA_ID = "gigyaId"
    val FIELD_PLATFORM = "platform"

    val VALUE_SFOGLIO = "sfoglio"
    val VALUE_WEB = "web"
    val VALUE_ANDROID = "android"

    /**
     * Only handleResponse sets this, so it stays null until a reply has been mapped; isAnonymous,
     * notifyUserSubscriptions and subscriptionsPageUrl read it.
     */
    var lastAuthInfo: AuthResponse? = null

    /**
     * A null result (no repository, null reply or unmappable reply) and any status other than
     * "200", such as "555" or "400", both reach the error branch. When the level changed,
     * handleResponse has already notified listeners, so on success they hear the level twice.
     */
    override fun loadUserSubscriptions() {
        CoroutineScope(Job() + Dispatchers.Main).launch {
            val response: CustomResponse? = checkUserBind()
            if (response?.status == "200") {
                for (seli in mListeners)
                    seli.onUserSubscriptionStatusChanged(mUserSubscription)
            } else {
                for (seli in mListeners)
                    seli.onUserSubscriptionError("loadUserSubscriptions error")
            }
        }
    }

    /**
     * True both before any reply has been handled and when the stored profile has no gigyaId
     * entry.
     */
    fun isAnonymous(): Boolean {
        return ((lastAuthInfo?.profile?.get(FIELD_GIGYA_ID)) == null)
    }

    private var TEST_CHECK_BIND_ERROR = false
    /**
     * Sends the devices list to the check-bind service URL. When the test flag is on, an empty
     * JSON object is sent in place of the built parameters. The raw reply becomes the check-bind
     * cookie even if it later fails to map.
     */
    suspend fun checkUserBind(): CustomResponse? {
        hydraRepository?.let {
            val params: MutableMap<String, Any> = mutableMapOf()
            params[FIELD_DEVICES_LIST] = devicesList

            val paramsJson: JsonElement? = if (TEST_CHECK_BIND_ERROR ) Gson().fromJson(JSONObject().toString(), JsonElement::class.java)
                                            else it.getLoginParamsAsJson(params)
            val serviceUrl = customSettings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_SSO_CHECK_BIND)
            val subscriptionsJson = withContext(Dispatchers.IO) {
                it.checkUserBind(serviceUrl, paramsJson!!)
            }
            Timber.d("subscriptionsResponse? %s", subscriptionsJson)
            if (subscriptionsJson != null) {
                setCheckBindCookie((subscriptionsJson.toString()))
                val authResponse = subscriptionsJson.toAuthResponse()
                if (authResponse != null)
                    return handleResponse(authResponse, paramsJson!!)
            }
        }
        return null
    }

    private var TEST_BIND_ERROR = false
    /**
     * The gigyaId goes into the map even when it is null, and the platform is always "android".
     * The reply takes the same path as in checkUserBind.
     */
    suspend fun bindUser(gigyaId: String?): CustomResponse? {
        hydraRepository?.let {
            val params: MutableMap<String, Any?> = mutableMapOf()
            params[FIELD_GIGYA_ID] = gigyaId
            params[FIELD_PLATFORM] = VALUE_ANDROID

            val paramsJson: JsonElement? = if (TEST_BIND_ERROR) Gson().fromJson(JSONObject().toString(), JsonElement::class.java)
                                            else it.getLoginParamsAsJson(params)
            val serviceUrl = customSettings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_SSO_BIND)
            val bindJson = withContext(Dispatchers.IO) {
                it.bindUser(serviceUrl, paramsJson!!)
            }
            Timber.d("bind response? %s", bindJson)
            if (bindJson != null) {
                setCheckBindCookie((bindJson.toString()))
                val authResponse = bindJson.toAuthResponse()
                if (authResponse != null)
                    return handleResponse(authResponse, paramsJson!!)
            }
        }
        return null
    }

    private var TEST_UNBIND_ERROR = false
    /**
     * Same path as checkUserBind, with the devices list sent to the unbind service URL.
     */
    suspend fun unbindUser(): CustomResponse? {
        hydraRepository?.let {
            val params: MutableMap<String, Any> = mutableMapOf()
            params[FIELD_DEVICES_LIST] = devicesList

            val paramsJson: JsonElement? = if (TEST_UNBIND_ERROR) Gson().fromJson(JSONObject().toString(), JsonElement::class.java)
                                            else it.getLoginParamsAsJson(params)
            val serviceUrl = customSettings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_SSO_UNBIND)
            val unbindJson = withContext(Dispatchers.IO) {
                it.unbindUser(serviceUrl, paramsJson!!)
            }
            Timber.d("unbindResponse? %s", unbindJson)
            if (unbindJson != null) {
                setCheckBindCookie((unbindJson.toString()))
                val authResponse = unbindJson.toAuthResponse()
                if (authResponse != null)
                    return handleResponse(authResponse, paramsJson!!)
            }
        }
        return null
    }

    /**
     * Worked case: is_subscriber true and zona "sfoglio" gives 2, is_subscriber true with any
     * other zona gives 1, and false or null gives 0.
     */
    private fun handleResponse(authResponse: AuthResponse, params: JsonElement): CustomResponse {
        Timber.i("handle response")
        val oldValue: Int = mUserSubscription
        mUserSubscription = if (authResponse.is_subscriber == true) {
            if (authResponse.zona == VALUE_SFOGLIO)
                2
            else
                1
        } else {
            0
        }

        Timber.i("Checking auth response type")
        // A null, empty or "premium" type expires the bind cookie. Any other type stores the
        // request parameters JSON as the bind cookie's value.
        if (authResponse.type == null || authResponse.type == "" || authResponse.type == "premium") {
            this.removeBindCookie()
        } else {
            this.setBindCookie(params.toString())
        }

        Timber.i("auth response profile")
        this.lastAuthInfo = authResponse
        var result:CustomResponse

        // Status "555" is tested first, so it wins even for a subscriber. Its message comes from
        // the too_many_bind string resource.
        if (authResponse.status == "555") {
            result = CustomResponse(authResponse.status, application.resources.getString(R.string.too_many_bind))
        } else if (authResponse.is_subscriber == true) {
            result = CustomResponse("200", "Success")
        } else {
            result = CustomResponse("400", "is_subscriber NOT found")
        }

        // lastAuthInfo is already set at this point, so notifyUserSubscriptions goes ahead
        // whenever the level differs from the old one, for example 0 to 1.
        if (oldValue != mUserSubscription) {
            notifyUserSubscriptions()
        }

        return result
    }

    override fun getCachedUserSubscriptions(): Int {
        return mUserSubscription
    }

    /**
     * The contains check keeps a listener from being registered twice.
     */
    override fun addSubscriptionEventsListener(listener: SubscriptionEventsListenerInterface) {
        synchronized(mListeners) {
            if (!mListeners.contains(listener))
                mListeners.add(listener)
        }
    }

    override fun removeSubscriptionEventsListener(listener: SubscriptionEventsListenerInterface) {
        synchronized(mListeners) {
            if (mListeners.contains(listener))
                mListeners.remove(listener)
        }
    }

    /**
     * Returns null when the last reply's type is "google" in any letter case, or when the
     * configured link is empty. Otherwise the link's login placeholders are filled in by the
     * profile handler.
     */
    override fun subscriptionsPageUrl(): String? {
        if (lastAuthInfo?.type?.lowercase() != "google") {
            val value = customSettings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_AR_ABBONAMENTI_LINK)
            val profileHandlerTmp = DSApplication.profileHandler
            val profileHandler = profileHandlerTmp as GigyaProfileHandler
            return if (value != "") profileHandler.replaceLoginPlaceHolders(value) else null
        } else return null
    }

    /**
     * Does nothing before the first handled reply, so listeners never hear the default 0.
     */
    fun notifyUserSubscriptions() {
        if (lastAuthInfo != null) {
            synchronized(mListeners) {
                for (seli in mListeners)
                    seli.onUserSubscriptionStatusChanged(mUserSubscription)
            }
        }
    }

    /**
     * Expires a cookie by writing an empty value with Max-Age=0 for the given domain. All three of
     * name, path and domain must be non-empty, or nothing is written.
     */
    private fun removeCookieFromInfo(cookieInfo: Map<String, String>) {
        val cookieName : String = (cookieInfo["name"] ?: "")
        val cookiePath : String = (cookieInfo["path"] ?: "")
        val cookieDomain : String = (cookieInfo["domain"] ?: "")

        if (cookieName != "" && cookiePath != "" && cookieDomain != "") {
            val cookieValue : String = "$cookieName=;Path=$cookiePath;Max-Age=0"
            CookieManager.getInstance().setCookie(cookieDomain, cookieValue)
        }
    }

    private fun removeBindCookie() = removeCookieFromInfo(customSettings.cookieBindInfo)

    private fun removeCheckBindCookie() = removeCookieFromInfo(customSettings.cookieCheckBindInfo)

    /**
     * The bind and check-bind cookies each take their name, path and domain from their own map in
     * customSettings.
     */
    private fun setBindCookie(customCookie: String) = setCookieFromInfo(customSettings.cookieBindInfo, customCookie)

    private fun setCheckBindCookie(customCookie: String) = setCookieFromInfo(customSettings.cookieCheckBindInfo, customCookie)
}
