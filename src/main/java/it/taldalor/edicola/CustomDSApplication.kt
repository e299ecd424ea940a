/*
 * Application class that configures startup for the app and acts as the factory and listener hub
 * for its handlers. onCreate gives each non-main process its own WebView data directory before the
 * base onCreate runs. It then sets up Salesforce, the advertising-id cookie, at most one push
 * provider (OneSignal when the build flag is on, otherwise Parse when a service config var equals
 * "true") and the Facebook SDK. The init* overrides build the privacy, profile, subscription,
 * stats, payment and auth handlers; initProfileHandler must run before initSubscriptionHandler,
 * because it stores the subscription handler that initSubscriptionHandler returns. The class
 * registers itself as profile and privacy listener, so login, user-data and consent callbacks
 * return here to re-tag push installations, update Salesforce status and notify the stats handler.
 */
package it.taldalor.edicola

import android.os.Build
import android.webkit.WebView
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.nielsen.app.sdk.AppSdk
import com.onesignal.OneSignal
import com.onesignal.debug.LogLevel
import com.onesignal.notifications.INotificationClickEvent
import com.onesignal.notifications.INotificationClickListener
import com.parse.Parse
import com.parse.ParseInstallation
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkManager
import it.taldalor.dshinapppurchase.PurchaseConfig
import it.taldalor.edicola.common.isDeepLink
import it.taldalor.edicola.common.setCookieFromInfo
import it.taldalor.edicola.models.local.AppsFlyerStatus
import it.taldalor.edicola.models.local.InfoRow
import it.taldalor.edicola.push.NotificationManager
import it.taldalor.edicola.repositories.CustomHydraRepository
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.interfaces.HiddenFragmentFactoryInterface
import it.taldalor.edicola.ui.interfaces.PrivacyEventsInterface
import it.taldalor.edicola.ui.interfaces.ProfileEventsListenerInterface
import it.taldalor.edicola.ui.views.SideNavFooter
import it.taldalor.edicola.utils.AppDeepLinks
import it.taldalor.edicola.utils.CustomAuthIssuesHandler
import it.taldalor.edicola.utils.CustomPaymentsHandler
import it.taldalor.edicola.utils.CustomSettings
import it.taldalor.edicola.utils.CustomSideNavViewsFactory
import it.taldalor.edicola.utils.CustomStatsHandler
import it.taldalor.edicola.utils.CustomSubscriptionHandler
import it.taldalor.edicola.utils.EntitlementHandler
import it.taldalor.edicola.utils.getAdvIdInfo
import it.taldalor.edicola.utils.GigyaProfileHandler
import it.taldalor.edicola.utils.HiddenFragmentFactory
import it.taldalor.edicola.utils.GartetroPrivacyHandler
import it.taldalor.edicola.utils.OnConsentsChangedListener
import it.taldalor.edicola.utils.OnUserLoginStatusChanged
import it.taldalor.edicola.utils.PrivacyHandler
import it.taldalor.edicola.utils.ProfileHandler
import it.taldalor.edicola.utils.SalesforceHandler
import it.taldalor.edicola.utils.Settings
import it.taldalor.edicola.utils.SideNavViewsFactory
import it.taldalor.edicola.utils.StatsContextInfo
import it.taldalor.edicola.utils.StatsHandler
import it.taldalor.edicola.utils.SubscriptionHandler
import it.taldalor.utils.Utils
import java.io.FileNotFoundException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONException
import timber.log.Timber

class CustomDSApplication : DSApplication(), ProfileEventsListenerInterface, PrivacyEventsInterface {
    /**
     * Resolved on first use; it may be null, and each use guards it with ?.let or passes it on as
     * is.
     */
    private val mHydraRepository by lazy { appComponent.provideHydraRepository() }
    /**
     * Built on first access, which happens inside initProfileHandler when the subscription handler
     * is created.
     */
    private val mCustomHydraRepository by lazy {
        CustomHydraRepository(
            appComponent.provideHydraService(),
            appComponent.provideConfigurationDb(),
            this
        )
    }

    /**
     * Created on first access, which happens in the OneSignal click listener when a notification
     * is opened.
     */
    private val notificationManager: NotificationManager by lazy(NotificationManagerInitializer)
    /**
     * Set as a side effect of initProfileHandler and read by initSubscriptionHandler.
     */
    private var _subscriptionHandler: CustomSubscriptionHandler? = null

    private var salesforceSdk: SalesforceHandler? = null
    /**
     * Holds the config var as a string and is compared with "true"; it stays "false" whenever
     * OneSignal is enabled, because the var is only read when OneSignal is off.
     */
    private var parseEnabled :String? = "false"
    private var oneSignalEnabled:Boolean = false

    var appsFlyerStatus = AppsFlyerStatus.STOPPED

    companion object{
        /**
         * Shared across instances; saveInstallationParameters fills it on its first run and reuses
         * it on every later call.
         */
        var installation : ParseInstallation? = null
    }
    /**
     * One-shot flag: login or a successful auto-login sets it, and the next onUserDataReceived
     * clears it, so that handler acts once per login.
     */
    private var enableSalesforceOnUserDataReceived:Boolean = false

    override fun onCreate() {
        // Since Android P, processes of one app cannot share a WebView data directory. A suffix is
        // added in secondary processes, and it must be set before any WebView is created there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName()
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
        super.onCreate()
        // SalesforceHandler gets whatever privacyHandler and profileHandler hold at this point.
        // initPrivacyHandler and initProfileHandler also assign into it, but only when
        // salesforceSdk already exists.
        initializeSalesforce()
        setCookieAdvId()

        oneSignalEnabled= it.taldalor.edicolacustom.BuildConfig.OneSignalEnabled

        // Environment "1" picks the first OneSignal id; any other environment value picks the
        // default id.
        val oneSignalId = if(settings.environment == "1"){
                                "ONESIGNAL_APP_ID_ENV_1"
                            }
                            else {
                                 "ONESIGNAL_APP_ID_DEFAULT"
                            }

        // The blank check only skips OneSignal setup; it does not fall back to Parse, which is
        // tried only when the build flag is off.
        if (oneSignalEnabled && oneSignalId.isNotBlank()) {
            initializeOneSignal(oneSignalId)
        }
        else if (!oneSignalEnabled)
        {
            //parse is activated only if OneSignal is not active
            parseEnabled = settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_PARSE_ENABLED)
            if(parseEnabled=="true") {
                initializeParse()
            }
        }

        // A RuntimeException from Facebook SDK setup is logged and startup continues; request and
        // access-token logging is added only if initialization returns normally.
        try {
           FacebookSdk.sdkInitialize(applicationContext)
            FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS)
            FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS)
        } catch (e: RuntimeException) {
            Timber.w(e)
        }
        Timber.i("APPLICATION ON CREATE FINISH HERE")
    }

    override fun init(){
        super.init()
        // Registers this application with the Nielsen SDK lifecycle observer.
        AppSdk.registerLifeCycleObserver(this)
        audioNotificationIcon = it.taldalor.edicolacustom.R.drawable.ic_stat_onesignal_default
        // The entitlement handler is installed only when the Hydra repository is available.
        mHydraRepository?.let {
            PurchaseConfig.entitlementHandler = EntitlementHandler(it)
        }
        // The script listens for the audio player's played, paused and stopped document events. It
        // forwards each one, with the track info stored in sessionStorage, to
        // AndroidPlayerListener.onPlayerStatusChanged. It also defines window.debugPlayer and
        // window.resetCurrentPlayer, and returns how many player tags it found.
        playerJsObserver = "(function() {\n            \n            const EVENT_PREFIX = \"gdwc-audio-player-\"\n            const playedPlayerEvents  = EVENT_PREFIX + 'played';\n            const pausedPlayerEvents  = EVENT_PREFIX + 'paused';\n            const stoppedPlayerEvents = EVENT_PREFIX + 'stopped';\n            const EVENT_PLAY = \"play\"\n            const EVENT_PAUSE = \"pause\"\n            const EVENT_STOP = \"stop\"\n            const playerTag = \"gdwc-audio-player\";\n            const playerStatusAttrName = \"playback-status\";\n            const sessionVarName = \"gdwc_audio_player_item_data\";\n            const targetNodes = document.getElementsByTagName(playerTag);\n            const playersFound = targetNodes.length;\n            const config = { attributes: true, attributeOldValue: true };\n            // Add player events listener\n            \n            function trackEvent(eventId){\n                const trackInfo = window.sessionStorage.getItem(sessionVarName);\n                console.log(\"---Logging event -> tracking \" + eventId);\n               \n                AndroidPlayerListener.onPlayerStatusChanged(eventId, trackInfo);\n            }\n            \n            document.addEventListener(playedPlayerEvents, (event) => {\n//                 console.log(\"---Logging event -> event \", JSON.stringify(event));\n//                 console.log(\"---Logging event -> detail \", JSON.stringify(event.detail));\n//                 console.log(\"---Logging event -> audio \", JSON.stringify(event.detail.audioEl));\n                 trackEvent(EVENT_PLAY)\n            });\n            document.addEventListener(pausedPlayerEvents, (event) => {\n                 trackEvent(EVENT_PAUSE)\n            });\n            document.addEventListener(stoppedPlayerEvents, (event) => {\n                 trackEvent(EVENT_STOP)\n            });\n            \n            window.debugPlayer = function(timestamp) {\n                const trackInfo = window.sessionStorage.getItem(sessionVarName);\n                console.log(\"Session trackInfo: \" + trackInfo);\n                for(const targetNode of targetNodes) {\n                    const playerStatus = targetNode.getAttribute(playerStatusAttrName); \n                    console.log(\"FOUND PLAYER WITH STATUS: \" + playerStatus + \" AT \" + timestamp);\n                }\n            }\n            \n            window.resetCurrentPlayer = function() {\n                  const playerName = window.sessionStorage.getItem(playerTag); \n                  document.dispatchEvent(          \n                    new CustomEvent('gdwc-audio-player-close', {\n                        bubbles: true,\n                        composed: true,\n                        detail: {\n                          name: playerName,\n                        },\n                     })\n                   );\n            }\n\n            return playersFound;    \n        })()"
        // The all-consents flag drives both tracker toggles at startup; onConsentChanged calls the
        // same toggles later with the new status.
        val gdprUtils = (privacyHandler as GartetroPrivacyHandler).areAllConsentsGiven()
        setFirebaseAnalyticsEnabled(gdprUtils)
        setAppsFlyerEnabled(gdprUtils)
        updateSideNavFooterLinks()
    }

    /**
     * Returns the configured SSO timeout. Any failure, such as an empty or non-numeric var, is
     * logged and gives null: "30000" becomes 30000L, "" becomes null.
     */
    fun getGigyaTimeout():Long? {
        return try {
            settings.configVarsManager
                .getServiceVar(CustomSettings.CONFIG_VAR_SSO_TIMEOUT_PROCEDURE)
                .toLong()
        }
        catch (e: Exception) {
            Timber.e("Cannot cast timeout_procedure to Long")
            null
        }
    }

    /**
     * Builds CustomSettings from the config and labels asset files; a JSONException while parsing
     * them is thrown to the caller.
     */
    @Throws(JSONException::class)
    override fun createSettings(): Settings = CustomSettings(getFromAsset(Settings.CONFIG_FILE_NAME),getFromAsset(Settings.LABELS_FILE_NAME))

    /**
     * Returns null unless both the site id and the cookie policy id are non-empty. Otherwise the
     * handler is initialised with the four config values and this application becomes its
     * listener, so consent changes reach onConsentChanged.
     */
    override fun initPrivacyHandler(): PrivacyHandler? {

        var gartetroPrivacyHandler: PrivacyHandler? = null

        val gartetroSiteId = settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_GARTETRO_SITE_ID)
        val gartetroPolicyId = settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_GARTETRO_COOKIE_POLICY_ID)
        val gartetroDefaultConsentValue= settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_GARTETRO_DEFAULT_CONSENT_VALUE)
        val gartetroPositiveConsentValue= settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_GARTETRO_POSITIVE_CONSENT_VALUE)
        if(gartetroSiteId != "" && gartetroPolicyId !="") {
            gartetroPrivacyHandler = GartetroPrivacyHandler(this, settings as CustomSettings)
            (gartetroPrivacyHandler as GartetroPrivacyHandler)
                .initGartetro(gartetroSiteId, gartetroPolicyId, gartetroDefaultConsentValue, gartetroPositiveConsentValue)
            (gartetroPrivacyHandler as GartetroPrivacyHandler).addPrivacyEventsListener(this)
            salesforceSdk?.privacyHandler = gartetroPrivacyHandler
        }
        return gartetroPrivacyHandler
    }

    override fun initProfileHandler(): ProfileHandler? {
        // Creates the subscription handler inline and keeps it in _subscriptionHandler, so this
        // method must run before initSubscriptionHandler.
        val gpHandler =  GigyaProfileHandler(
            this,
            CustomSubscriptionHandler(this,
                mCustomHydraRepository,
                getDevicesList(),
                settings as CustomSettings
                ).also{
                    _subscriptionHandler = it
                },
            settings
        )
        // init runs before the listener is added, so only events after initialisation reach this
        // application's profile callbacks.
        gpHandler.init()
        gpHandler.addProfileEventsListener(this)
        salesforceSdk?.profileHandler = gpHandler
        return gpHandler
    }


    override fun initSubscriptionHandler(): SubscriptionHandler {
        // Throws if initProfileHandler has not yet stored the handler.
        return _subscriptionHandler!!
    }

    override fun initStatsHandler(): StatsHandler? {
        // Returns null if the repository or any of the subscription, privacy or profile handlers
        // is missing; the stats handler needs all four.
        return mHydraRepository?.let {
            val subscriptionHandler = subscriptionHandler ?: return null
            val privacyHandler = privacyHandler ?: return null
            val profileHandler = profileHandler ?: return null
            CustomStatsHandler(
                this,
                subscriptionHandler as CustomSubscriptionHandler,
                it, privacyHandler, settings, profileHandler)
        }
    }

    override fun initPaymentsHandler(): CustomPaymentsHandler {
        return CustomPaymentsHandler(
            this,
            settings as CustomSettings)
    }

    override fun initAuthIssuesHandler(): CustomAuthIssuesHandler {
        return CustomAuthIssuesHandler(
            this,
            mHydraRepository,
            getDevicesList()
        )
    }
    override fun initHiddenFragmentFactory(): HiddenFragmentFactoryInterface? {
        // Both handlers must exist; they are cast to the concrete Gigya and custom subscription
        // types the factory takes.
        val subscriptionHandler = subscriptionHandler ?: return null
        val profileHandler = profileHandler ?: return null
        return HiddenFragmentFactory(
            profileHandler as GigyaProfileHandler,
            subscriptionHandler as CustomSubscriptionHandler,
            this
        )
    }

    fun setCookieAdvId(){
        // Launched on the main dispatcher in a standalone scope with its own Job, so it is not
        // tied to any activity. A null id result leaves the cookie unset.
        CoroutineScope(Job() + Dispatchers.Main).launch {
            val advInfo = getAdvIdInfo(this@CustomDSApplication)
            advInfo?.let{ aid ->
                setCookieFromInfo(settings.cookieAdvId,aid.id.toString()) }
        }
    }
    override fun initSideNavViewsFactory(): SideNavViewsFactory? = CustomSideNavViewsFactory()


    /**
     * Builds one app_id/dev_id pair for each related-app config entry that has a package name and
     * a readable file named by its filename field. A missing file is logged and the entry is
     * skipped. Example: package "a.b" whose file contains " 123\n" gives {app_id=a.b, dev_id=123}.
     */
    private fun getDevicesList(): List<Map<String, String>> {
        val devicesList = mutableListOf<Map<String,String>>()
        (settings).relatedAppsSettings?.forEach {
            val packageName = it[CustomSettings.CONFIG_FIELD_EXT_APPS_PACKAGE_NAME]
            var appFileContent:String? = null
            try {
                it[CustomSettings.CONFIG_FIELD_EXT_APPS_EXT_FILENAME]?.let { conf ->
                    appFileContent = Utils.getAppFileContent(this, conf).trim()
                }
            } catch (fnfe: FileNotFoundException) {
                fnfe.printStackTrace()
            }
            appFileContent?.let{ devId ->
                if (packageName != null) {
                    devicesList.add(mapOf("app_id" to packageName, "dev_id" to devId))
                }
            }
        }
        // Returns a read-only copy, so callers cannot change the list that was built here.
        return devicesList.toList()
    }

    /**
     * Each key getter reads a JSON asset and uses Gson with the type from its map-type helper to
     * produce a string-to-string map. A missing asset is passed to Gson as an empty string.
     */
    fun getWebTrekkKeys():Map<String,String>{
        val type = WebTrekkKeysMapType().type
        val gson = Gson()
        return gson.fromJson(Utils.getJsonFromAssets(this, "webtrekk_keys.json" ) ?: "", type)
    }

    fun getTwipeKeys():Map<String,String>{
        val type = TwipeKeysMapType().type
        val gson = Gson()
        return gson.fromJson(Utils.getJsonFromAssets(this, "twipe_keys.json" ) ?: "", type)
    }

    fun getAnalyticsKeys(): Map<String, String> {
        val type = AnalyticsKeysMapType().type
        val gson = Gson()
        return gson.fromJson(Utils.getJsonFromAssets(this, "google_keys.json" ) ?: "", type)
    }

    fun getAnalyticsElements(): Map<String, String> {
        val type = AnalyticsElementsMapType().type
        val gson = Gson()
        return gson.fromJson(Utils.getJsonFromAssets(this, "google_elements_keys.json" ) ?: "", type)
    }

    fun getAnalyticsScreenNames(): Map<String, String> {
        val type = AnalyticsScreenNamesMapType().type
        val gson = Gson()
        return gson.fromJson(Utils.getJsonFromAssets(this, "google_screenview_keys.json" ) ?: "", type)
    }


    private fun initializeParse()
    {
        val pApplicationId = settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_PARSE_APPLICATION_ID)
        val pClientKey = settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_PARSE_CLIENT_KEY)
        val pServerUrl = settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_PARSE_SERVER_URL)

        // Any exception during Parse setup is logged, and the app continues without Parse;
        // installation parameters are saved only after a successful initialize.
        try {
            Parse.initialize(
                Parse.Configuration.Builder(getApplicationContext())
                    .applicationId(pApplicationId)
                    .clientKey(pClientKey)
                    .server(pServerUrl)
                    .build());
            saveInstallationParameters()

        } catch (e:Exception) {
            Timber.e("Error initializing parse")
            e.printStackTrace()
        }
    }

    private fun initializeOneSignal(appId: String){

        // Enable verbose OneSignal logging
        OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE)

        // The SDK is initialised before tags are written and before the click listener is added,
        // since both go through the OneSignal singleton.
        OneSignal.initWithContext(this, appId)
        saveOneSignalParameters()
        OneSignal.getNotifications().addClickListener(object : INotificationClickListener {
            override fun onClick(event: INotificationClickEvent) {
                notificationManager.onPushOpen(applicationContext, event)
            }
        })
    }

    private fun initializeSalesforce(){
        // The !! on the next line holds because the field was assigned just above.
        salesforceSdk = SalesforceHandler(this, settings, privacyHandler, profileHandler)
        salesforceSdk!!.init()
    }

    private fun saveInstallationParameters()
    {
        if(installation==null)
            installation = ParseInstallation.getCurrentInstallation()

        // Stores the save time in seconds; 1234567 ms becomes 1234.
        installation?.put("deviceTokenLastModified", System.currentTimeMillis() / 1000);

        // Profile ids are copied only for a logged-in user with a subscription handler, and each
        // of wt_id, gigyaId and hash_id only when its value is non-null.
        if(profileHandler != null && profileHandler!!.isLogged())
        {
            val handler = subscriptionHandler as CustomSubscriptionHandler?
            if(handler!=null) {
                var value = handler.lastAuthInfo?.profile?.get("wt_id")

                if(value!=null) {
                    installation?.put("wt_id", value)
                }

                value = handler.lastAuthInfo?.profile?.get("gigyaId")
                if(value!=null) {
                    installation?.put("gigyaId", value)
                }

                value = handler.lastAuthInfo?.profile?.get("hash_id")
                if(value!=null) {
                    installation?.put("hash_id", value)
                }
            }
        }

        installation?.put("deviceDetail", settings.formattedDeviceType)
        installation?.put("UUID", settings.deviceId)
        // Sends the data asynchronously; the method returns before the save completes.
        installation?.saveInBackground()
    }

    private fun saveOneSignalParameters()
    {
        // Writes the same keys as saveInstallationParameters, as OneSignal user tags instead of
        // Parse installation fields.
        if(profileHandler != null && profileHandler!!.isLogged())
        {
            val handler = subscriptionHandler as CustomSubscriptionHandler?
            if(handler!=null)
            {
                var value = handler.lastAuthInfo?.profile?.get("wt_id")

                if(value!=null)
                {
                    OneSignal.getUser().addTag("wt_id", value)
                }

                value = handler.lastAuthInfo?.profile?.get("gigyaId")
                if(value!=null)
                {
                    OneSignal.getUser().addTag("gigyaId", value)
                }

                value = handler.lastAuthInfo?.profile?.get("hash_id")
                if(value!=null)
                {
                    OneSignal.getUser().addTag("hash_id", value)
                }
            }
        }

        OneSignal.getUser().addTag("deviceDetail", settings.formattedDeviceType)
        OneSignal.getUser().addTag("UUID", settings.deviceId)

    }

    /**
     * After the base handling, sends the new service map to the stats handler and refreshes the
     * profile buttons and footer links, which read service vars.
     */
    override fun onServiceConfigUpdated(services:Map<String, String>){
        super.onServiceConfigUpdated(services)
        services?.let {
            (statsHandler as CustomStatsHandler?)?.updateCustomParams(it)
            profileHandler?.updateProfileButtonsList()
            updateSideNavFooterLinks()
        }
    }

    /**
     * No bottom-button rules are defined.
     */
    override fun getBottomButtonsRules(): List<MainActivity.BottomButtonRule> = listOf()

    override fun infoRows(): List<InfoRow> {
        val toRet = mutableListOf<InfoRow>()
        toRet.add(InfoRow(getString(R.string.info_page_os_label),"${settings.osName} ${settings.osVersion}"))
        toRet.add(InfoRow(getString(R.string.info_page_app_version_label), settings.appVersion))
        toRet.add(InfoRow(getString(R.string.info_page_device_model_label), "${settings.deviceModel} ${settings.deviceManufacturer}"))
        var devices = settings.deviceId
        // Appends each related-app dev_id to the device id, one per line: id "D" with dev ids 1
        // and 2 gives "D\n1\n2". The row is left out only when the result is empty.
        devices = "${getDevicesList().fold(devices) { acc, map -> acc + "\n" + map["dev_id"] }}"
        if(devices != ""){
            toRet.add(InfoRow(getString(R.string.info_page_device_id_label),devices))
        }
        if(profileHandler?.isLogged() == true){
            var loginInfo = ""
            // The display name is skipped when empty or equal to the email. Non-empty parts are
            // joined by newlines: name "N", id "42" and an empty email give "N\n42".
            if(getUserName() != "" && getUserName() != getEmail()) loginInfo += getUserName()
            if(getUserId_2() != "") loginInfo += (if(loginInfo != "") "\n" else "") + getUserId_2()
            if(getEmail() != "") loginInfo += (if(loginInfo != "") "\n" else "") + getEmail()
            toRet.add(InfoRow(getString(R.string.info_page_login_info_label),loginInfo))
        }
        return toRet
    }

    /**
     * These three helpers return "" when there is no profile handler or the value is null.
     */
    private fun getUserName() = (profileHandler as GigyaProfileHandler?)?.getDisplayName() ?: ""
    private fun getEmail() = (profileHandler as GigyaProfileHandler?)?.getEmail() ?: ""
    private fun getUserId_2() = (profileHandler as GigyaProfileHandler?)?.getUserId() ?: ""

    override fun onLoginError(error: String) {
    }

    /**
     * On login, push data is saved again because profile ids are now available, and the flag is
     * set for the next user-data callback. On logout, only the Salesforce status is re-evaluated.
     */
    override fun onUserLoginStatusChanged(logged: Boolean) {
        if(logged){
            if(parseEnabled == "true")
                saveInstallationParameters()
            if(oneSignalEnabled)
                saveOneSignalParameters()
            enableSalesforceOnUserDataReceived = true
        }
        else {
            salesforceSdk?.handleSalesforceStatus()
        }
    }

    override fun onUserDataReceived(userData: HashMap<String, String>) {
        if(enableSalesforceOnUserDataReceived) {
            // The Salesforce contact key is set only when the user data carries an email; the flag
            // is cleared either way.
            if (userData[ProfileHandler.USER_DATA_EMAIL] != null) {
                salesforceSdk?.contactKey = (profileHandler as GigyaProfileHandler?)?.getGigyaId() ?: ""
                salesforceSdk?.handleSalesforceStatus()
            }
            enableSalesforceOnUserDataReceived = false
            if (profileHandler?.isLogged() == true) {
                (statsHandler as OnUserLoginStatusChanged).handleLoginStatusChanged(true)
            }
        }
    }

    /**
     * A successful auto-login arms the one-shot flag and saves push data in the same way as a
     * regular login.
     */
    override fun onAutoLoginEnded(logged:Boolean) {
        if(logged) {
            enableSalesforceOnUserDataReceived = true
            if(parseEnabled == "true")
                saveInstallationParameters()
            if(oneSignalEnabled){
                saveOneSignalParameters()
            }
        }
    }
    override fun onAutoLoginError(error: String) {
    }

    override fun onBoardingImagesIds(): List<Int> {
        // Splits "1,2,3" into the drawable names onboarding1 to onboarding3. getIdentifier returns
        // 0 for a missing drawable, and that 0 is kept in the list.
        val toReturn: MutableList<Int> = mutableListOf()
        "1,2,3".let { i ->
            if (i.isNotEmpty()) {
                i.split(",").forEach { imgIds ->
                    toReturn.add(this@CustomDSApplication.resources.getIdentifier("onboarding$imgIds", "drawable", this@CustomDSApplication.packageName))
                }
            }
        }
        return toReturn
    }

    override fun onEnterBackground() {

    }

    /**
     * A contact-us action that is already a deep link is used as is; any other non-empty value is
     * wrapped as an open-link deep link. Empty config values leave the current SideNavFooter
     * values unchanged.
     */
    private fun updateSideNavFooterLinks(){
        val contactUs: String = settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_CONTACT_US_ACTION)
        val contactUsLabel = settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_CONTACT_US_LABEL)
        val contactUsDL = if(contactUs != "")
                            if(DSHDeepLinkManager.isDeepLink(contactUs)) contactUs
                            else AppDeepLinks.createDeepLinkOpenLink(contactUs)
                          else ""
        if(contactUsDL != "") SideNavFooter.contactUsButtonDeepLink = contactUsDL
        if(contactUsLabel != "") SideNavFooter.contactUsLabel = contactUsLabel
    }

    /**
     * Salesforce status is re-evaluated each time the app returns to the foreground.
     */
    override fun onEnterForeground() {
        salesforceSdk?.handleSalesforceStatus()
    }

    /**
     * Sends the new consent status to Salesforce and the stats handler, which must implement
     * OnConsentsChangedListener, and then to both tracker toggles.
     */
    override fun onConsentChanged(status:Boolean){
        salesforceSdk?.handleSalesforceStatus()
        (statsHandler as OnConsentsChangedListener).handleConsents(status)
        setFirebaseAnalyticsEnabled(status)
        setAppsFlyerEnabled(status)
    }

    @Synchronized
    private fun setAppsFlyerEnabled(status: Boolean) {
        if (status && appsFlyerStatus != AppsFlyerStatus.STARTED)
        {
            val startingStatus = AppsFlyerStatus.STARTING
        }
        // From STARTED, the status goes to STOPPING, stop is called, and the status ends at
        // STOPPED. A tracker that is still STARTING is only marked STOPPING.
        if (appsFlyerStatus == AppsFlyerStatus.STARTED){
            appsFlyerStatus = AppsFlyerStatus.STOPPING
            AppsFlyerLib.getInstance().stop(true,this)
            Timber.d("APPSFLYER: Appsflyer stopped")
            appsFlyerStatus = AppsFlyerStatus.STOPPED
        }
        else if (appsFlyerStatus == AppsFlyerStatus.STARTING){
            appsFlyerStatus = AppsFlyerStatus.STOPPING
        }
    }

    private fun setFirebaseAnalyticsEnabled(status: Boolean) {
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    fun createStatsContextInfo(): StatsContextInfo {
        // Creates a new context object on every call.
        return StatsContextInfo(this)
    }
}
