/*
 * Connects the app's profile layer to the Gigya SDK and the subscription backend. Login runs
 * through either a native NSS screenset or a web screenset. A successful login or a restored
 * session sets a flow flag and calls loadUserData; handleAccountReceived then binds or checks the
 * user through CustomSubscriptionHandler and fans the outcome out to the registered profile
 * listeners. Logout clears the Gigya session and runs logoutProcedure to unbind and re-notify. The
 * same state (the flow flags, mUserData, mLogged and the cached email and id) also feeds profile
 * menu buttons, whose URLs get device, user and HMAC placeholders filled in.
 */
package it.taldalor.edicola.utils

import android.app.Application
import android.content.Context
import android.os.Bundle

import com.auth0.android.jwt.JWT
import com.gigya.android.sdk.Gigya
import com.gigya.android.sdk.GigyaCallback
import com.gigya.android.sdk.GigyaPluginCallback
import com.gigya.android.sdk.api.GigyaApiResponse
import com.gigya.android.sdk.network.GigyaError
import com.gigya.android.sdk.nss.GigyaNss
import com.gigya.android.sdk.nss.Nss
import com.gigya.android.sdk.nss.NssEvents
import com.gigya.android.sdk.nss.bloc.events.NssScreenEvents
import com.gigya.android.sdk.ui.plugin.GigyaPluginEvent

import it.android.limes.R
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.cache.ApiResponseHandler
import it.taldalor.edicola.models.local.CustomAccount
import it.taldalor.edicola.models.view.ProfileButton
import it.taldalor.edicola.models.view.ProfileMenuItemAction
import it.taldalor.edicola.ui.interfaces.ProfileButtonsListenerInterface
import it.taldalor.edicola.ui.interfaces.ProfileEventsListenerInterface
import it.taldalor.edicola.ui.interfaces.SubscriptionEventsListenerInterface
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver
import it.taldalor.edicola.utils.AppDeepLinks.DEEP_LINK_TYPE_EDIT_PRIVACY_CONSENT
import it.taldalor.edicola.utils.AppDeepLinks.DEEP_LINK_TYPE_LOGIN_HIDDEN_ACTION
import it.taldalor.edicola.utils.AppDeepLinks.DEEP_LINK_TYPE_LOGOUT_HIDDEN_ACTION
import it.taldalor.edicola.utils.AppDeepLinks.DEEP_LINK_TYPE_SHOW_INFO
import it.taldalor.edicola.utils.AppDeepLinks.DEEP_LINK_TYPE_SHOW_MEMORY_MANAGER
import it.taldalor.edicola.utils.AppDeepLinks.DEEP_LINK_TYPE_SUBSCRIPTIONS_PAGE
import it.taldalor.edicola.utils.AppDeepLinks.createDeepLinkInvoke
import it.taldalor.edicola.utils.AppDeepLinks.createDeepLinkOpenLink
import it.taldalor.edicola.utils.AppDeepLinks.createDeepLinkOpenPaywall
import it.taldalor.edicola.utils.CustomSettings.Companion.CONFIG_COOKIES_KEY
import it.taldalor.edicola.utils.CustomSettings.Companion.CONFIG_VAR_AR_ASSISTENZA_LINK
import it.taldalor.edicola.utils.CustomSettings.Companion.CONFIG_VAR_AR_ELIMINAPROFILO_LINK
import it.taldalor.edicola.utils.CustomSettings.Companion.CONFIG_VAR_AR_FAQ_LINK
import it.taldalor.edicola.utils.CustomSettings.Companion.CONFIG_VAR_AR_GEDI_SMILE_LINK
import it.taldalor.edicola.utils.CustomSettings.Companion.CONFIG_VAR_AR_INFONIELSEN_LINK
import it.taldalor.edicola.utils.CustomSettings.Companion.CONFIG_VAR_AR_INFO_PRIVACY_LINK
import it.taldalor.edicola.utils.CustomSettings.Companion.CONFIG_VAR_AR_NEWSLETTER_LINK
import it.taldalor.edicola.utils.CustomSettings.Companion.CONFIG_VAR_AR_PROFILE_LINK
import it.taldalor.edicola.utils.CustomSettings.Companion.CONFIG_VAR_AR_VANTAGGI_ABBONAMENTI_LINK
import it.taldalor.edicola.utils.CustomSettings.Companion.CONFIG_VAR_GIGYA_CONDITIONS
import it.taldalor.edicola.utils.CustomSettings.Companion.CONFIG_VAR_GIGYA_DOMAIN
import it.taldalor.edicola.utils.CustomSettings.Companion.CONFIG_VAR_GIGYA_KEY
import it.taldalor.edicola.utils.CustomSettings.Companion.CONFIG_VAR_GIGYA_NATIVE_ENABLED
import it.taldalor.edicola.utils.CustomSettings.Companion.CONFIG_VAR_GIGYA_SCREENSET_NSS
import it.taldalor.edicola.utils.CustomSettings.Companion.CONFIG_VAR_GIGYA_SCREENSET_WEBVIEW
import it.taldalor.edicola.utils.CustomSettings.Companion.CONFIG_VAR_GIGYA_START_SCREEN
import it.taldalor.edicola.utils.CustomSettings.Companion.CONFIG_VAR_SSO_BACKURL_SET_ALL_COOKIES
import it.taldalor.edicola.utils.CustomSettings.Companion.CONFIG_VAR_SSO_BACKURL_UNSET_ALL_COOKIES
import it.taldalor.edicola.utils.CustomSettings.Companion.CONFIG_VAR_SSO_HMAC_SERVICE
import it.taldalor.edicola.utils.CustomSettings.Companion.CONFIG_VAR_SSO_PWD_SET_ALL_COOKIES
import it.taldalor.utils.UUIDHandler

import java.net.URLEncoder
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Lives as a ProfileHandler and also listens for subscription changes, so every change in login or
 * subscription state ends in a rebuilt profile button list. The settings passed in are read for
 * Gigya keys and URL templates, while several other reads go through DSApplication.settings
 * instead.
 */
class GigyaProfileHandler(application: Application, private val subscriptionHandler: CustomSubscriptionHandler, private val settings: Settings): ProfileHandler(application),
    SubscriptionEventsListenerInterface {
    /**
     * The PROFILE_BUTTON_KEY_* values are keys into the button action map, and GIGYA_PARAMS_* are
     * parameter names for the web screenset plugin map.
     */
    companion object {
        val PROFILE_BUTTON_KEY_VANTAGGI_ABBONATI = "vantaggi_abbonati"
        val PROFILE_BUTTON_KEY_ABBONATI = "abbonati"
        val PROFILE_BUTTON_KEY_MEMORY = "memory"
        val PROFILE_BUTTON_KEY_PRIVACY = "privacy"
        val PROFILE_BUTTON_KEY_PROFILO = "profilo"
        val PROFILE_BUTTON_KEY_ASSISTENZA = "assistenza"
        val PROFILE_BUTTON_KEY_NEWSLETTER = "newsletter"
        val PROFILE_BUTTON_KEY_INFO = "info"
        val PROFILE_BUTTON_KEY_IL_MIO_ABBONAMENTO = "il_mio_abbonamento"
        val PROFILE_BUTTON_KEY_FAQ = "faq"
        val PROFILE_BUTTON_KEY_INFO_PRIVACY = "info_privacy"
        val PROFILE_BUTTON_KEY_GEDI_SMILE = "gedi_smile"
        val PROFILE_BUTTON_KEY_AR_INFONIELSEN = "ar_infonielsen_link"
        val PROFILE_BUTTON_KEY_AR_ELIMINAPROFILO = "ar_eliminaprofilo_link"

        val GIGYA_PARAMS_LANG = "lang"
        val GIGYA_PARAMS_START_SCREEN = "startScreen"
        /**
         * Calling toString on a nullable profile field stores the literal text "null" when the
         * field is missing, so a missing first name ends up as "null" in the bundle. getUserName
         * strips that text back out.
         */
        fun gigyaAccountToUserDataBundle(account: CustomAccount): Bundle {
            val bundle = Bundle()
            bundle.putString(ProfileHandler.USER_DATA_UUID, account.uid.toString())
            bundle.putString(ProfileHandler.USER_DATA_FIRST_NAME, account.profile?.firstName.toString())
            bundle.putString(ProfileHandler.USER_DATA_LAST_NAME, account.profile?.lastName.toString())
            bundle.putString(ProfileHandler.USER_DATA_EMAIL, account.profile?.email.toString())
            return bundle
        }

        /**
         * Each value goes through getString(key).toString(), so a key holding a non-string or null
         * value maps to the text "null" rather than being dropped.
         */
        fun userDataBundleToMap(userDataBundle: Bundle): HashMap<String, String> {
            val map : HashMap<String, String> = HashMap()
            for(key in userDataBundle.keySet()) {
                map[key] = userDataBundle.getString(key).toString()
            }
            return map
        }
    }

    /**
     * Together with loginProcess, this flag tells handleAccountReceived which flow asked for the
     * account. Both are set before loadUserData is called and reset once that flow finishes or
     * fails.
     */
    private var autoLoginProcess = false
    private var loginProcess = false
    /**
     * Guards loadUserData against a second getAccount while one is in flight. It is cleared at the
     * end of handleAccountReceived or in the error branch with no cache.
     */
    var mLoadingUserData = false

    /* USER MANAGEMENT */
    @Volatile
    var mListeners: MutableList<ProfileEventsListenerInterface> = ArrayList()

    /**
     * Both listener lists are also locked with synchronized; notifiers copy a list to an array
     * before iterating, so a listener can remove itself inside its callback without a concurrent
     * modification.
     */
    @Volatile
    var mButtonsListeners: MutableList<ProfileButtonsListenerInterface> = ArrayList()

    /**
     * Fallbacks for placeholder filling: getGigyaMail uses the email when mUserData has no email,
     * and getGigyaId uses lastUserID while logged in.
     */
    var lastLoggedEmail = "" // Temporary cache for Gigya
    var lastUserID = "" // Temporary cache for Gigya
    /**
     * Read once, when the handler is constructed, unlike the two getters below, which re-read
     * their config var on every access. Only the exact text "true" selects the native screenset in
     * showLogin.
     */
    val _gigyaNativeEnabled : String = DSApplication.settings.configVarsManager.getServiceVar(
        CONFIG_VAR_GIGYA_NATIVE_ENABLED)
    /**
     * Assigned only by initGigyaNss, which runs from init when both key and domain are present,
     * and again just before each native showLogin.
     */
    private lateinit var gigyaNss: Nss.Builder

    private val _gigyaScreensetWebview: String
        get() = DSApplication.settings.configVarsManager.getServiceVar(CONFIG_VAR_GIGYA_SCREENSET_WEBVIEW)

    private val _gigyaStartScreen: String
        get() = DSApplication.settings.configVarsManager.getServiceVar(CONFIG_VAR_GIGYA_START_SCREEN)
    /**
     * setApplication always runs, but the SDK instance and the NSS builder are set up only when
     * both the API key and the domain config vars are non-empty.
     */
    override fun init() {
        Gigya.setApplication(application)
        val domain = settings.configVarsManager.getServiceVar(CONFIG_VAR_GIGYA_DOMAIN)
        val apiKey = settings.configVarsManager.getServiceVar(CONFIG_VAR_GIGYA_KEY)
        if (apiKey != "" && domain != "") {
            Gigya.getInstance(CustomAccount::class.java).init(apiKey, domain)
            initGigyaNss()
        }
    }

    /**
     * Needs both a live Gigya session and a profile in the subscription handler's last auth info,
     * so a Gigya session alone, before binding has filled lastAuthInfo, still counts as logged
     * out.
     */
    override fun isLogged(): Boolean {
        return Gigya.getInstance(CustomAccount::class.java).isLoggedIn() && subscriptionHandler.lastAuthInfo
            ?.profile != null
    }

    override fun login(data: Bundle) {
        TODO("Not yet implemented")
    }

    /**
     * With a Gigya session, the account is reloaded and handleAccountReceived runs the auto-login
     * branch. Without one, on the main dispatcher: an anonymous subscriber is reported as logged
     * in with no logout; an anonymous non-subscriber gets onAutoLoginEnded(false) followed by
     * logoutProcedure; any other user goes straight to logoutProcedure.
     */
    override fun startAutoLogin() {
        if (Gigya.getInstance(CustomAccount::class.java).isLoggedIn()) {
            autoLoginProcess = true
            loadUserData()
        } else {
            //Before notifyAutoLoginEnded(false), verify subscription and check if unbind is needed
            CoroutineScope(Job() + Dispatchers.Main).launch {
                subscriptionHandler.checkUserBind()
                if (subscriptionHandler.isAnonymous()) {
                    //is anonymous
                    if (subscriptionHandler.lastAuthInfo?.is_subscriber == true) {
                        notifyAutoLoginEnded(true)
                    } else {
                        notifyAutoLoginEnded(false)
                        logoutProcedure()
                    }
                } else {
                    logoutProcedure()
                }
            }
        }
    }

    /**
     * Runs only when the cookies config holds a "bind" map with a "domain" entry; otherwise
     * nothing happens. It reads the blaize_jwt cookie for that domain and either restarts
     * auto-login or deletes a cookie that is stale or belongs to an anonymous non-subscriber. The
     * url argument is not read.
     */
    override fun checkLoginSession(url: String) {
        (settings.getConfigValue(CONFIG_COOKIES_KEY) as? Map<*, *>)?.get("bind")
            ?.let { it as? Map<*, *> }?.get("domain")?.let { it as String }?.let { domain ->
                val blaizeJwt = CookieUtils(domain).getJwt("blaize_jwt")
                // Because isLogged is already true here, canRefreshLoginSession passes exactly
                // when the JWT is missing or expired. For example, a logged user whose cookie
                // expired 30 seconds ago gets startAutoLogin.
                if (isLogged() && canRefreshLoginSession(blaizeJwt)) {
                    CoroutineScope(Job() + Dispatchers.Main).launch {
                        startAutoLogin()
                    }
                } else if (blaizeJwt != null) {
                    // Reached only with a cookie present and the user either not logged or holding
                    // a still-valid token. The return skips the expiry check, because the cookie
                    // is already gone.
                    if (subscriptionHandler.isAnonymous()) {
                        if (subscriptionHandler.lastAuthInfo?.is_subscriber == false) {
                            CookieUtils(domain).removeBlaizeJwt()
                            return
                        }
                    }

                    // isExpired takes a leeway in seconds, so a token counts as expired only once
                    // it is more than 10 seconds past its exp claim.
                    if (blaizeJwt.isExpired(10)) { //only 10 seconds offset
                        CookieUtils(domain).removeBlaizeJwt()
                    }
                }
            }
    }

    /**
     * True only for an anonymous subscriber who also passes isLogged.
     */
    private fun hasAnonymousSubscription(): Boolean {
        return (subscriptionHandler.isAnonymous()
                && subscriptionHandler.lastAuthInfo?.is_subscriber == true
                && isLogged())
    }

    /**
     * Example: a non-null token that is still valid gives false; a null token gives true when the
     * user is logged or has an anonymous subscription.
     */
    private fun canRefreshLoginSession(blaizeJwt: JWT?): Boolean {
        return (blaizeJwt != null && blaizeJwt.isExpired(10)) ||
                (blaizeJwt == null && (isLogged() || hasAnonymousSubscription()))
    }

    /**
     * Only a successful SDK logout clears mUserData and lastUserID and runs logoutProcedure. On
     * error the event is only logged, and listeners are not told.
     */
    override fun logout() {
        Gigya.getInstance(CustomAccount::class.java).logout(object : GigyaCallback<GigyaApiResponse>() {
            override fun onSuccess(data: GigyaApiResponse?) {
                mUserData = null
                lastUserID = ""
                logoutProcedure()
            }

            override fun onError(error: GigyaError?) {
                onLogoutProcessError("Gigya logout onError")
            }
        })
    }

    /**
     * The native path rebuilds the NSS builder on every call, so changed config vars are picked up
     * before showing. The web path passes the device language and, when configured, a start screen
     * to the web screenset.
     */
    override fun showLogin(context: Context) {
        if(_gigyaNativeEnabled == "true"){
            initGigyaNss()
            gigyaNss.show(context)
        }else{
            val gigya = Gigya.getInstance(CustomAccount::class.java)
            // Example: on a device whose default locale is Italian, lang is set to "it".
            val plugin = mutableMapOf(GIGYA_PARAMS_LANG to Locale.getDefault().language)
            if (_gigyaStartScreen != "")
                plugin[GIGYA_PARAMS_START_SCREEN] = _gigyaStartScreen
            // Of these callbacks, only onLogin and onLogout change state; the rest only log.
            gigya.showScreenSet(_gigyaScreensetWebview, true, plugin, object : GigyaPluginCallback<CustomAccount>() {
                override fun onHide(e: GigyaPluginEvent, reason: String?) {
                    reason?.let {
                        if (it == "finished") {
                            Timber.i("GIGYA ON HIDE - FINISHED")
                        } else if (it == "canceled") {
                            Timber.i("GIGYA ON HIDE - CANCELED")
                        }
                    }
                }

                override fun onError(gigyaPluginEvent: GigyaPluginEvent) {
                    Timber.i("GIGYA ON ERROR %s", gigyaPluginEvent.asJson())
                }

                override fun onCanceled() {
                    Timber.i("GIGYA ON CANCELED")
                }

                override fun onConnectionAdded() {
                    Timber.i("GIGYA ON CONNECTION ADDED")
                }

                // The uid is stored before the account arrives, so getGigyaId has a value while
                // loadUserData is still in flight.
                override fun onLogin(data: CustomAccount) {
                    Timber.i("GIGYA ON LOGIN")
                    loginProcess = true
                    lastUserID = data.uid ?: ""
                    loadUserData()
                }

                override fun onLogout() {
                    Timber.i("GIGYA ON LOGOUT")
                    logoutProcedure()
                }
            })
        }
    }

    /**
     * Runs on the main dispatcher and always leaves mLogged false. It unbinds the user first, then
     * notifies listeners (which also rebuilds buttons), refreshes subscriptions and finally
     * broadcasts the logout hidden-action deep link.
     */
    private fun logoutProcedure() {
        //After clear Gigya session, verify subscription
        CoroutineScope(Job() + Dispatchers.Main).launch {
            subscriptionHandler.unbindUser()
            mLogged = false
            notifyUserLoginStatusChanged(mLogged)
            notifyAutoLoginEnded(mLogged)
            subscriptionHandler.notifyUserSubscriptions()
            logoutHiddenAction() //trigger hidden action
        }
    }

    override fun showProfile(context: Context) {
        TODO("Not yet implemented")
    }

    /**
     * Callers that hit a too-many-bind response pass the too_many_bind resource text itself, so
     * this string comparison picks the dedicated message; any other text gets the generic login
     * error.
     */
    private fun onLoginProcessError(error: String) {
        loginProcess = false
        Timber.e("ON LOGIN PROCESS ERROR %s", error)
        //Check too many bind
        if (error == application.resources.getString(R.string.too_many_bind)) {
            notifyLoginError(application.resources.getString(R.string.too_many_bind_message))
        } else {
            notifyLoginError(application.resources.getString(R.string.login_error))
        }

        // Ends the failed login by clearing the Gigya session; a successful SDK logout then runs
        // logoutProcedure.
        logout()
    }

    private fun onLogoutProcessError(error: String) {
        Timber.e("ON LOGOUT PROCESS ERROR %s", error)
    }

    /**
     * Mirrors onLoginProcessError, but apart from the too-many-bind case it reports through
     * onAutoLoginError with the startup message.
     */
    private fun onAutoLoginProcessError(error: String) {
        Timber.e("ON AUTO LOGIN PROCESS ERROR %s", error)
        autoLoginProcess = false
        if (error == application.resources.getString(R.string.too_many_bind)) {
            notifyLoginError(application.resources.getString(R.string.too_many_bind_message))
        } else {
            notifyAutoLoginError(application.resources.getString(R.string.startup_login_error))
        }

        logout()
    }

    /**
     * Called with a live or cached account. The email and uid are stored before any flow check, so
     * placeholder filling can use them even when no flow flag is set. Each flag is reset before
     * its coroutine starts, so a repeated callback does not run the same flow twice.
     */
    private fun handleAccountReceived(accountObj: CustomAccount){
        lastLoggedEmail = accountObj.profile?.email.toString()
        lastUserID = accountObj.uid ?: ""
        // Login flow: bind the Gigya uid to the subscription backend. A "555" status is treated as
        // too many binds; anything else marks the user logged in.
        if (loginProcess) {
            loginProcess = false
            val gigId = accountObj.uid
            if (gigId == null) {
                onLoginProcessError("UID null after Gigya login")
            } else if (subscriptionHandler != null) {
                CoroutineScope(Job() + Dispatchers.Main).launch {
                    //Login process
                    //ON LOGIN ASK BIND
                    val response = subscriptionHandler.bindUser(gigId)
                    // A null response does not match "555", so it falls into the success branch.
                    if (response?.status == "555") {
                        //Check too many bind
                        onLoginProcessError(
                            application.resources.getString(R.string.too_many_bind)
                        )
                    } else {
                        //after bind
                        mLogged = true
                        // Notifying a status change also rebuilds the profile buttons, so by this
                        // point the buttons already see mLogged as true while mUserData still
                        // holds the old value until the lines below.
                        notifyUserLoginStatusChanged(mLogged)
                        subscriptionHandler.notifyUserSubscriptions()
                        //Trigger login hidden action
                        loginHiddenAction()
                        val userData : Bundle = gigyaAccountToUserDataBundle(accountObj)
                        mUserData = userDataBundleToMap(userData)
                        mUserData?.let {
                            Timber.i("notifyUserDataReceived")
                            notifyUserDataReceived(it)
                        }
                    }
                }
            } else {
                onLoginProcessError("SubscriptionHandler NOT SET")
            }
        }
        // Auto-login flow: checkUserBind instead of bindUser, and listeners receive
        // onAutoLoginEnded rather than onUserLoginStatusChanged.
        if (autoLoginProcess) {
            autoLoginProcess = false
            //AutoLogin process
            if (Gigya.getInstance(CustomAccount::class.java).isLoggedIn()) {
                //is logged
                CoroutineScope(Job() + Dispatchers.Main).launch {
                    //ON APP RESTART CHECK BIND
                    val response = subscriptionHandler.checkUserBind()
                    // Same "555" handling as in the login flow, routed to the auto-login error
                    // path.
                    if (response?.status == "555") {
                        //Check too many bind
                        onAutoLoginProcessError(
                            application.resources.getString(R.string.too_many_bind)
                        )
                    } else {
                        //after checkUserBind
                        mLogged = true
                        notifyAutoLoginEnded(mLogged)
                        loginHiddenAction()  //Trigger login hidden action
                        val userData : Bundle = gigyaAccountToUserDataBundle(accountObj)
                        mUserData = userDataBundleToMap(userData)
                        mUserData?.let {
                            Timber.i("notifyUserDataReceived")
                            notifyUserDataReceived(it)
                        }
                    }
                }
            } else {
                // not logged
                notifyAutoLoginEnded(false)
            }
        }
        // Cleared synchronously, before the coroutines above finish, so another loadUserData can
        // start while bind or check calls are still pending.
        mLoadingUserData = false
    }

    /**
     * A call made while a fetch is already running is dropped, not queued. Each successful account
     * is also saved under GIGYA_CUSTOM_ACCOUNT_CACHE_KEY with an empty second argument, so the
     * onError branch can fall back to it.
     */
    override fun loadUserData() {
        if (!mLoadingUserData) {
            val gigya = Gigya.getInstance(CustomAccount::class.java)
            mLoadingUserData = true
            gigya.getAccount(object : GigyaCallback<CustomAccount>() {
                override fun onSuccess(accountObj: CustomAccount) {
                    Timber.i("User data received OK")
                    handleAccountReceived(accountObj)
                    //Save in cache
                    apiResponseHandler.saveResponse(
                        GIGYA_CUSTOM_ACCOUNT_CACHE_KEY,
                        "",
                        accountObj
                    )
                }

                // The cached account is used only when the error code equals GIGYA_NETWORK_ERROR.
                // Any other error, or a missing cache, fails whichever flow flags are set; with
                // neither flag set, nothing is reported.
                override fun onError(error: GigyaError?) {
                    //Try to retrieve from cache
                    val cache = apiResponseHandler.getResponse(
                        GIGYA_CUSTOM_ACCOUNT_CACHE_KEY,
                        "",
                        CustomAccount::class.java
                    )
                    if (error?.errorCode == GIGYA_NETWORK_ERROR && cache != null) {
                        //Retrieved from cache
                        handleAccountReceived(cache)
                    } else {
                        //Not a network error or not cached
                        mLoadingUserData = false
                        if(loginProcess){
                            onLoginProcessError("Error invoking user data")
                        }
                        if(autoLoginProcess){
                            onAutoLoginProcessError("Error invoking user data")
                        }
                    }
                }
            })
        }
    }

    /* USER DATA */
    var mUserData: HashMap<String, String>? = null
    var mLogged = false

    /**
     * Returns the map built by userDataBundleToMap, or null before any account was handled and
     * after a successful logout.
     */
    override fun cachedUserData(): HashMap<String, String>? {
        return mUserData
    }

    /**
     * Reads the "firstName", "lastName" and "nickname" keys and treats the text "null" (in any
     * case, trimmed) as empty. Example: firstName "Ada" and lastName "null" give "Ada"; both set
     * give "Ada Byron"; both empty fall back to the nickname, which may also be empty.
     */
    fun getUserName(): String {
        var firstName: String = cachedUserData()?.get("firstName") ?: ""
        if (firstName.trim().lowercase() == "null") {
            firstName = ""
        }
        var lastName: String = cachedUserData()?.get("lastName") ?: ""
        if (lastName.trim().lowercase() == "null") {
            lastName = ""
        }
        var name = if (firstName != "" && lastName != "") {
            "$firstName $lastName"
        } else {
            "$firstName$lastName"
        }
        var sNickName: String = cachedUserData()?.get("nickname") ?: ""
        if (sNickName.trim().lowercase() == "null") {
            sNickName = ""
        }
        if (name == "") {
            name = sNickName
        }
        return name
    }

    fun getEmail(): String {
        return cachedUserData()?.get("email") ?: ""
    }

    fun getUserId(): String {
        return cachedUserData()?.get("UUID") ?: ""
    }

    /**
     * Falls back to getEmail when getUserName is empty. Unlike getUserName, the email value is not
     * checked for the text "null".
     */
    override fun getDisplayName(): String {
        var name = getUserName()
        if (name == "") name = getEmail()
        return name
    }

    /**
     * The paywall deep link carries a fixed tracking query, and the result becomes the "abbonati"
     * entry. The rebuilt list is stored in profileButtons and then pushed to button listeners.
     */
    override fun updateProfileButtonsList() {
        profileButtons = initProfileButtonsList(
            getProfileButtonsActionsMap(
                createDeepLinkOpenPaywall(
                    "source=APP_PROFILO&wt_g=APP_PROFILO.shopplus.profapp.TERM."
                )
            )
        )
        notifyButtonsProfileUpdated(profileButtons)
    }

    override fun addProfileEventsListener(listener: ProfileEventsListenerInterface) {
        Timber.i("Add profile events listener")
        // The contains check keeps a listener from being registered twice, so each event reaches
        // it once.
        synchronized(mListeners) {
            if (!mListeners.contains(listener)) mListeners.add(listener)
        }
    }

    override fun removeProfileEventsListener(listener: ProfileEventsListenerInterface) {
        synchronized(mListeners) {
            if (mListeners.contains(listener)) mListeners.remove(listener)
        }
    }

    override fun addProfileButtonsEventsListener(listener: ProfileButtonsListenerInterface) {
        Timber.i("Add profile buttons listener")
        synchronized(mButtonsListeners) {
            if (!mButtonsListeners.contains(listener)) mButtonsListeners.add(listener)
        }
    }

    override fun removeProfileButtonsEventsListener(listener: ProfileButtonsListenerInterface) {
        synchronized(mButtonsListeners) {
            if (mButtonsListeners.contains(listener)) mButtonsListeners.remove(listener)
        }
    }

    /**
     * The broadcast goes out through DeepLinkBroadcastReceiver with the application context, so no
     * activity needs to be alive.
     */
    private fun loginHiddenAction(){
        //trigger hidden action
        val deepLink = createDeepLinkInvoke(DEEP_LINK_TYPE_LOGIN_HIDDEN_ACTION)
        DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(context = application, deeplink = deepLink)
    }

    private fun logoutHiddenAction(){
        //trigger hidden action
        val deepLink = createDeepLinkInvoke(DEEP_LINK_TYPE_LOGOUT_HIDDEN_ACTION)
        DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(context = application, deeplink = deepLink)
    }

    /**
     * Rebuilds the buttons before telling listeners, so a listener reading profileButtons in its
     * callback sees the list for the new state.
     */
    private fun notifyUserLoginStatusChanged(logged: Boolean) {
        updateProfileButtonsList()
        synchronized(mListeners) {
            for (peli in mListeners.toTypedArray()) {
                peli.onUserLoginStatusChanged(logged)
            }
        }
    }

    private fun notifyLoginError(error: String) {
        synchronized(mListeners) {
            for (peli in mListeners.toTypedArray()) {
                peli.onLoginError(error)
            }
        }
    }

    private fun notifyAutoLoginEnded(logged: Boolean) {
        synchronized(mListeners) {
            for (peli in mListeners.toTypedArray()) {
                peli.onAutoLoginEnded(logged)
            }
        }
    }

    private fun notifyAutoLoginError(error: String) {
        synchronized(mListeners) {
            for (peli in mListeners.toTypedArray()) {
                peli.onAutoLoginError(error)
            }
        }
    }

    private fun notifyUserDataReceived(userData: HashMap<String, String>) {
        synchronized(mListeners) {
            for (peli in mListeners.toTypedArray()) {
                peli.onUserDataReceived(userData)
            }
        }
    }

    private fun notifyButtonsProfileUpdated(buttons: List<ProfileButton>) {
        synchronized(mListeners) {
            for (pbli in mButtonsListeners.toTypedArray()) {
                pbli.onProfileButtonsUpdated(buttons)
            }
        }
    }

    /**
     * Entries that do not depend on config vars: the memory, privacy, info and my-subscription
     * keys always map to in-app deep links.
     */
    private fun defaultProfileButtonsActionsMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map[PROFILE_BUTTON_KEY_MEMORY] = createDeepLinkInvoke(DEEP_LINK_TYPE_SHOW_MEMORY_MANAGER)
        map[PROFILE_BUTTON_KEY_PRIVACY] = createDeepLinkInvoke(DEEP_LINK_TYPE_EDIT_PRIVACY_CONSENT)
        map[PROFILE_BUTTON_KEY_INFO] = createDeepLinkInvoke(DEEP_LINK_TYPE_SHOW_INFO)
        map[PROFILE_BUTTON_KEY_IL_MIO_ABBONAMENTO] = createDeepLinkInvoke(DEEP_LINK_TYPE_SUBSCRIPTIONS_PAGE)
        return map
    }

    /**
     * Starts from the defaults. The paywall URL is added when non-empty, and each link config var
     * adds its key only when it is non-empty. Links that need the user get login placeholders
     * filled; the profile and delete-account links also get device parameters, after the login
     * pass.
     */
    private fun getProfileButtonsActionsMap(paywallBaseUrl: String): HashMap<String, String> {
        val map = defaultProfileButtonsActionsMap()
        if (paywallBaseUrl != "") {
            map[PROFILE_BUTTON_KEY_ABBONATI] = paywallBaseUrl
        }

        doIfVarExists(CONFIG_VAR_AR_PROFILE_LINK) {
            map[PROFILE_BUTTON_KEY_PROFILO] =
                createDeepLinkOpenLink(replaceParamsUrl(replaceLoginPlaceHolders(it)))
        }

        doIfVarExists(CONFIG_VAR_AR_VANTAGGI_ABBONAMENTI_LINK) {
            map[PROFILE_BUTTON_KEY_VANTAGGI_ABBONATI] = createDeepLinkOpenLink(it)
        }
        doIfVarExists(CONFIG_VAR_AR_ASSISTENZA_LINK) {
            map[PROFILE_BUTTON_KEY_ASSISTENZA] = createDeepLinkOpenLink(it)
        }

        doIfVarExists(CONFIG_VAR_AR_NEWSLETTER_LINK) {
            map[PROFILE_BUTTON_KEY_NEWSLETTER] =
                createDeepLinkOpenLink(replaceLoginPlaceHolders(it))
        }
        doIfVarExists(CONFIG_VAR_AR_FAQ_LINK) {
            map[PROFILE_BUTTON_KEY_FAQ] = createDeepLinkOpenLink(it)
        }

        doIfVarExists(CONFIG_VAR_AR_INFO_PRIVACY_LINK) {
            map[PROFILE_BUTTON_KEY_INFO_PRIVACY] =
                createDeepLinkOpenLink(replaceLoginPlaceHolders(it))
        }

        doIfVarExists(CONFIG_VAR_AR_GEDI_SMILE_LINK) {
            map[PROFILE_BUTTON_KEY_GEDI_SMILE] = createDeepLinkOpenLink(replaceLoginPlaceHolders(it))
        }

        doIfVarExists(CONFIG_VAR_AR_INFONIELSEN_LINK) {
            map[PROFILE_BUTTON_KEY_AR_INFONIELSEN] = createDeepLinkOpenLink(
                replaceLoginPlaceHolders(it)
            )
        }
        doIfVarExists(CONFIG_VAR_AR_ELIMINAPROFILO_LINK) {
            map[PROFILE_BUTTON_KEY_AR_ELIMINAPROFILO] = createDeepLinkOpenLink(replaceParamsUrl(replaceLoginPlaceHolders(it)))
        }


        return map
    }

    /**
     * Fills device and app placeholders; only the hash is URL-encoded. "{uuid}" cannot match
     * inside "{uuidHash}" because the closing brace is part of the pattern, so the order of these
     * replaces does not matter.
     */
    private fun replaceParamsUrl(url: String): String {
        return url
            .replace("{uuid}", DSApplication.settings.deviceId)
            .replace("{uuidHash}", URLEncoder.encode(DSApplication.settings.hash, Charsets.UTF_8.name()))
            .replace("{bundleId}", DSApplication.settings.appName)
            .replace("{bundleVersion}", DSApplication.settings.appVersion)
    }

    /**
     * Order in the list is fixed: profile, subscribe, then configured private-area menu items in
     * config order, then delete account. The two trailing numbers are the ProfileButton login and
     * subscription conditions; the menu items use login condition 0 and the default subscription
     * condition 0.
     */
    private fun initProfileButtonsList(buttonsActionsMap: Map<String, String>): List<ProfileButton> {
        val listOfActions = mutableListOf<ProfileButton>()
        addButton(listOfActions, R.string.btn_profile, buttonsActionsMap[PROFILE_BUTTON_KEY_PROFILO], 1, 0)
        addButton(listOfActions, R.string.btn_subscribe, buttonsActionsMap[PROFILE_BUTTON_KEY_ABBONATI], 0, -1)
        // OPENAPP items invoke the deep link named by item.data. OPENLINK items treat item.data as
        // a config var name, fill device params first and login placeholders second, then wrap the
        // result in an open-link deep link. That is the reverse order from the profile link in
        // getProfileButtonsActionsMap.
        DSApplication.settings.configPrivateAreaMenu.forEach { item ->
            //Defining action
            val actionUri = when(item.action) {
                ProfileMenuItemAction.OPENAPP -> { createDeepLinkInvoke(item.data) }
                ProfileMenuItemAction.OPENLINK -> {
                    val serviceVar = settings.configVarsManager.getServiceVar(item.data)
                    val deepLink = replaceLoginPlaceHolders(replaceParamsUrl(serviceVar))
                    createDeepLinkOpenLink(deepLink)
                }
            }
            // The title is looked up as a key in the settings labels; when the label is missing,
            // the raw title is shown.
            addButton(listOfActions, (DSApplication.settings.labels?.get(item.title) as String?) ?: item.title,  actionUri, 0)
        }
        // A missing action map entry becomes an empty action string in addButton, not a missing
        // button, so the delete-account button is always in the list.
        addButton(listOfActions, it.taldalor.edicola.R.string.btn_delete_account, buttonsActionsMap[PROFILE_BUTTON_KEY_AR_ELIMINAPROFILO], 1, 0)
        return listOfActions
    }

    /* Subscriptions events listeners*/
    override fun onUserSubscriptionStatusChanged(subscription: Int) {
        updateProfileButtonsList()
    }

    override fun onUserSubscriptionError(error: String) {
        TODO("Not yet implemented")
    }

    /**
     * Joins value, service and password with colons, so value "u1", service "s" and password "p"
     * give "u1:s:p". That string goes through UUIDHandler.generateMD5Base64, and the result is
     * URL-encoded for use in query strings. A null value gives "null" followed directly by the
     * service, with no colon.
     */
    private fun urlEncodedHmac(
        value: String?, hmacService: String?, pwd_set_all_cookies: String?
    ): String {
        return URLEncoder.encode(
            UUIDHandler.generateMD5Base64(
                value?.plus(":") + hmacService + ":" + pwd_set_all_cookies
            ),
            Charsets.UTF_8.name()
        )
    }

    private fun getDeviceId(): String {
        return "dro-" + DSApplication.settings.deviceId
    }

    /**
     * When logged in, this returns the cached email, else lastLoggedEmail if non-empty, else an
     * empty string. When logged out, it returns the device id with the "dro-" prefix, so
     * placeholders still get a per-device value.
     */
    private fun getGigyaMail(): String {
        return (if (isLogged()) {
            cachedUserData()?.get("email") ?: lastLoggedEmail.takeIf { it != "" }
        } else getDeviceId()) ?: ""
    }

    /**
     * Example: logged in with lastUserID "U1" gives "U1"; logged out, or logged in with an empty
     * lastUserID, gives "dro-" plus the device id.
     */
    fun getGigyaId(): String {
        return if (isLogged() && lastUserID != "") {
            lastUserID
        } else getDeviceId()
    }

    private fun userIdByGigyaMail(hmacService: String?, pwd: String?): GigyaReplaceValues {
        val userid = getGigyaMail()
        return GigyaReplaceValues(userid, urlEncodedHmac(userid, hmacService, pwd))
    }

    private fun userIdByGigyaId(hmacService: String?, pwd: String?): GigyaReplaceValues {
        val userid = getGigyaId()
        return GigyaReplaceValues(userid, urlEncodedHmac(userid, hmacService, pwd))
    }

    /**
     * "{hmac}" and "{hmacid}" are aliases filled with the mail and id HMACs. Since every pattern
     * ends with a brace, "{hmac}" never matches inside "{hmac_mail}" or "{hmac_service}". A null
     * service becomes empty.
     */
    private fun replaceLoginPlaceHoldersWithValues(
        url: String,
        gigyaMailValue: String, hmacMail: String,
        gigyaIdValue: String, hmacId: String,
        service: String?): String{
        return url
            .replace("{gigya_mail}", gigyaMailValue)
            .replace("{hmac_mail}", hmacMail)
            .replace("{hmac}", hmacMail) //Alias for {hmac_mail}
            .replace("{gigya_id}", gigyaIdValue)
            .replace("{hmac_id}", hmacId)
            .replace("{hmacid}", hmacId) //Alias for {hmac_id}
            .replace("{hmac_service}", service ?: "")
    }

    /**
     * Builds the mail and id values with their HMACs once, then fills the URL. Next, the
     * set-cookies and unset-cookies back URLs from config are filled with the same values,
     * URL-encoded and substituted for "{backurl}" and "{backurl_unset}". Because those
     * substitutions come after the main pass, the encoded back URLs are not scanned again.
     */
    fun replaceLoginPlaceHolders(url: String): String {
        val pwd_set_all_cookies: String =
            settings.configVarsManager.getServiceVar(CONFIG_VAR_SSO_PWD_SET_ALL_COOKIES)
        val hmacService: String =
            settings.configVarsManager.getServiceVar(CONFIG_VAR_SSO_HMAC_SERVICE)
        val mail = userIdByGigyaMail(hmacService, pwd_set_all_cookies)
        val uid = userIdByGigyaId(hmacService, pwd_set_all_cookies)

        // Example: the template "...?u={gigya_id}&h={hmac_id}" for a logged user with id "U1"
        // becomes "...?u=U1&h=" followed by the encoded HMAC of "U1:service:password".
        val res1 = replaceLoginPlaceHoldersWithValues(url, mail.userid, mail.hmac, uid.userid, uid.hmac, hmacService)

        var set_all_cookies_backurl = getHiddenWebviewUrls(CONFIG_VAR_SSO_BACKURL_SET_ALL_COOKIES)
        set_all_cookies_backurl = replaceLoginPlaceHoldersWithValues(set_all_cookies_backurl, mail.userid, mail.hmac, uid.userid, uid.hmac, hmacService)
        set_all_cookies_backurl = URLEncoder.encode(set_all_cookies_backurl, Charsets.UTF_8.name())
        val res2 = res1.replace("{backurl}", set_all_cookies_backurl)

        var unsethiddenwebviewbackurl =
            getHiddenWebviewUrls(CONFIG_VAR_SSO_BACKURL_UNSET_ALL_COOKIES)
        unsethiddenwebviewbackurl = replaceLoginPlaceHoldersWithValues(unsethiddenwebviewbackurl, mail.userid, mail.hmac, uid.userid, uid.hmac, hmacService)
        unsethiddenwebviewbackurl = URLEncoder.encode(unsethiddenwebviewbackurl, Charsets.UTF_8.name())
        val res3 = res2.replace("{backurl_unset}", unsethiddenwebviewbackurl)
        return res3
    }

    fun getHiddenWebviewUrls(key: String): String {
        return settings.configVarsManager.getServiceVar(key) ?: ""
    }

    /**
     * An empty config var counts as absent, so the callback runs only when the value is non-empty.
     */
    private fun doIfVarExists(key: String, callback: (String) -> Unit){
         with(settings.configVarsManager.getServiceVar(key)) {
             if(this != ""){
                 callback(this)
             }
         }
    }

    /**
     * Resolves the string resource and delegates to the label overload; the default subscription
     * condition is 0.
     */
    private fun addButton(data: MutableList<ProfileButton>, stringId: Int, action: String?, loginCondition: Int, subscriptionCondition: Int = 0){
        addButton(data, application.resources.getString(stringId), action, loginCondition, subscriptionCondition)
    }

    private fun addButton(data: MutableList<ProfileButton>, stringLabel: String, action: String?, loginCondition: Int, subscriptionCondition: Int = 0){
        data.add(ProfileButton(stringLabel, action ?: "", loginCondition, subscriptionCondition))
    }

    /**
     * Pairs a user identifier with the URL-encoded HMAC computed from it, for placeholder filling.
     */
    data class GigyaReplaceValues(val userid: String, val hmac: String)

    /**
     * Compared with GigyaError.errorCode in loadUserData; only this code allows the fallback to
     * the cached account.
     */
    var GIGYA_NETWORK_ERROR = 400106
    val GIGYA_CUSTOM_ACCOUNT_CACHE_KEY : String = "GIGYA_CUSTOM_ACCOUNT"
    private val apiResponseHandler = ApiResponseHandler(application)

    /**
     * Reads the NSS screenset and conditions config vars each time it is called and starts the
     * flow at the "login" route. A success on a "login" action or on the "account-update" screen
     * starts the login flow.
     */
    private fun initGigyaNss() {
        val screenSetNss = settings.configVarsManager.getServiceVar(CONFIG_VAR_GIGYA_SCREENSET_NSS)
        val conditions = settings.configVarsManager.getServiceVar(CONFIG_VAR_GIGYA_CONDITIONS)
        gigyaNss = GigyaNss.getInstance()
            .load(screenSetNss)
            .initialRoute("login")
            .events(object : NssEvents<CustomAccount>() {
                override fun onError(screenId: String, error: GigyaError) {
                    Timber.d("Nss onError screenId: %s message: %s", screenId, error.localizedMessage)
                }

                override fun onCancel() {
                    Timber.d("Nss onCancel")
                }

                override fun onScreenSuccess(screenId: String, action: String, accountObj: CustomAccount?) {
                    super.onScreenSuccess(screenId, action, accountObj)
                    Timber.d("Nss onScreenSuccess")
                    // If one callback matches both checks, loadUserData runs twice, but the second
                    // call returns at once while the first fetch is still pending.
                    if (action == "login") {
                        Timber.i("GIGYA ON LOGIN")
                        loginProcess = true
                        lastUserID = accountObj?.uid ?: ""
                        loadUserData()
                    }
                    if (screenId == "account-update") {
                        Timber.i("GIGYA ON LOGIN")
                        loginProcess = true
                        lastUserID = accountObj?.uid ?: ""
                        loadUserData()
                    }
                }
            })
            .eventsFor("login", object : NssScreenEvents() {})
            .eventsFor("account-update", object : NssScreenEvents() {
                override fun screenDidLoad() {
                    Timber.d("Nss account-update conditions: %s", conditions)
                }
            })
    }
}
