/*
 * Bootstraps the application process: onCreate turns on debug logging outside release builds,
 * builds the Dagger component, observes the process lifecycle and then calls init(). init() fills
 * the shared Settings from asset JSON, string resources, build config values and device data, then
 * stores the results of the open init* factories in companion fields that other code reads
 * statically. Subclasses change behaviour by overriding createSettings, advProviderType, the init*
 * hooks and the default-empty list providers. settings is lateinit, so reading
 * DSApplication.settings before init() has assigned it throws.
 */
package it.taldalor.edicola

import android.app.Application
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Environment
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkManager
import it.taldalor.edicola.adv.BannerAdvFactory
import it.taldalor.edicola.common.Connectivity
import it.taldalor.edicola.dagger.AdvManagerModule
import it.taldalor.edicola.dagger.ApplicationComponent
import it.taldalor.edicola.dagger.ApplicationContextModule
import it.taldalor.edicola.dagger.DaggerApplicationComponent
import it.taldalor.edicola.models.local.EditionId
import it.taldalor.edicola.models.local.InfoRow
import it.taldalor.edicola.ui.activities.IssueReaderActivity
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.activities.TimoneListener
import it.taldalor.edicola.ui.interfaces.BottomButtonsRulesProvider
import it.taldalor.edicola.ui.interfaces.HiddenFragmentFactoryInterface
import it.taldalor.edicola.ui.interfaces.OnServiceConfigListenerInterface
import it.taldalor.edicola.utils.AppLifecycleObserver
import it.taldalor.edicola.utils.AuthIssuesHandler
import it.taldalor.edicola.utils.DSHDeepLinkRuleInvoke
import it.taldalor.edicola.utils.DSHDeepLinkRuleLogincompleted
import it.taldalor.edicola.utils.DSHDeepLinkRuleReload
import it.taldalor.edicola.utils.DSHDeepLinkRuleStore
import it.taldalor.edicola.utils.PaymentsHandler
import it.taldalor.edicola.utils.PreferencesManager
import it.taldalor.edicola.utils.PrivacyHandler
import it.taldalor.edicola.utils.ProfileHandler
import it.taldalor.edicola.utils.Settings
import it.taldalor.edicola.utils.SideNavViewsFactory
import it.taldalor.edicola.utils.StatsHandler
import it.taldalor.edicola.utils.SubscriptionHandler
import it.taldalor.flipper.models.Timone
import it.taldalor.utils.UUIDHandler
import it.taldalor.utils.Utils
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber
import java.io.File

open class DSApplication : Application(), OnServiceConfigListenerInterface, BottomButtonsRulesProvider {

    lateinit var appComponent: ApplicationComponent

    @Throws(JSONException::class)
    fun getFromAsset(filename: String): Map<String, Any> {
        // When the asset can't be read, the empty-string fallback is passed to org.json's
        // JSONObject, which throws JSONException rather than returning an empty map.
        return Utils.jsonToMap(JSONObject(Utils.getJsonFromAssets(this, filename) ?: ""))
    }

    @Throws(JSONException::class)
    open fun createSettings(): Settings {
        // Both the config file and the labels file must parse; a JSONException here propagates out
        // of init() and onCreate.
        return Settings(getFromAsset(Settings.CONFIG_FILE_NAME), getFromAsset(Settings.LABELS_FILE_NAME))
    }

    open fun infoRows(): List<InfoRow> {
        return listOf()
    }

    override fun onCreate() {
        super.onCreate()

        // Reads BUILD_TYPE from the BuildConfig of manifestPackage, not from the runtime
        // packageName.
        if ((Utils.getBuildConfigValue(
                manifestPackage,
                "BUILD_TYPE"
            ) as String) != "release"
        ) Timber.plant(Timber.DebugTree()) /* Logs only outside release builds */

        // advProviderType is read here, so a subclass override of that getter takes effect during
        // onCreate.
        appComponent = DaggerApplicationComponent.builder()
            .applicationContextModule(ApplicationContextModule(this))
            .advManagerModule(AdvManagerModule(this, advProviderType))
            .build()

        // Registered on the process-wide lifecycle, so it follows the foreground state of the
        // whole app rather than of any single activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver(this))

        // Called last so that appComponent is already built when init() or a subclass override of
        // it runs.
        this.init()
    }

    open val advProviderType: BannerAdvFactory.AdvProviderType
        get() = BannerAdvFactory.AdvProviderType.GOOGLE

    open fun onEnterForeground() {}

    open fun onEnterBackground() {}

    open fun init() {

        // The reader activity pushes its current Timone through this listener into the static
        // timoneFromIssueReaderActivity field.
        IssueReaderActivity.registerTimoneListener(object : TimoneListener {
            override fun setTimone(timone: Timone?) {
                timoneFromIssueReaderActivity = timone
            }
        })

        // settings is assigned before the handler factories below run, so overrides of those
        // factories can read it.
        settings = createSettings()
        settings.apply {

            dbConfigurationName = resources.getString(R.string.db_configuration_name)
            dbIssuesTableName = resources.getString(R.string.db_issues_table_name)
            dbBookmarksTableName = resources.getString(R.string.db_bookmarks_table_name)
            dbFavoriteTableName = resources.getString(R.string.db_favorites_table_name)

            // Taken from the manifest's debuggable flag, which is separate from the BUILD_TYPE
            // check in onCreate.
            debuggable = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

            /* read json from asset */
            val jsonObject = Utils.getJsonFromAssets(this@DSApplication, "attachments_editions.json") ?: ""
            // An empty string means the asset was missing or empty, and attachmentsEditions then
            // keeps its existing value.
            if (jsonObject != "") {
                // The TypeToken keeps the generic list type at runtime so Gson can build EditionId
                // elements.
                val listType = object : TypeToken<ArrayList<EditionId?>?>() {}.type
                attachmentsEditions = Gson().fromJson<List<EditionId>>(jsonObject, listType)
            }

            // Registers this application as the Settings listener, which routes service config
            // updates to onServiceConfigUpdated.
            listener = this@DSApplication

            deepLinkAppSchema = this@DSApplication.packageName + "://"
            // Inside apply, plain this is the Settings instance, so the qualifier is needed to
            // tell the Settings field apart from the Context's packageName.
            this.packageName = this@DSApplication.packageName
            BUILD_MODEL = Build.MODEL
            // VERSION_CODE is read as an Int and stored as its decimal string.
            VERSION_CODE = (Utils.getBuildConfigValue(
                manifestPackage,
                "VERSION_CODE"
            ) as Int).toString()
            BUILD_TYPE = Utils.getBuildConfigValue(
                manifestPackage,
                "BUILD_TYPE"
            ) as String
            // The VPN cookie credentials are optional; a null build config value becomes "".
            VPN_COOKIE_USERNAME = Utils.getBuildConfigValue(
                manifestPackage,
                Settings.BUILD_CONFIG_VPN_COOKIE_USERNAME
            ) as String? ?: ""
            VPN_COOKIE_PASSWORD = Utils.getBuildConfigValue(
                manifestPackage,
                Settings.BUILD_CONFIG_VPN_COOKIE_PASSWORD
            ) as String? ?: ""

            appVersion = Utils.getAppVersion(this@DSApplication) ?: ""
            deviceId = getDeviceId(this@DSApplication)
            // Normal-size screens count as mobile; any other screen size counts as tablet.
            deviceType =
                if (Utils.isNormalScreen(this@DSApplication)) Settings.DEVICE_TYPE_MOBILE else Settings.DEVICE_TYPE_TABLET
            deviceModel = Build.MODEL
            deviceManufacturer = Build.MANUFACTURER
            density = resources.displayMetrics.density
            versionName = packageManager.getPackageInfo(this@DSApplication.packageName, 0).versionName ?: ""
            // Depends on deviceId, which is assigned on the line above, so these two lines must
            // stay in this order.
            hash = UUIDHandler.getHash(deviceId, sSOSecret) ?: ""
            networkType = Connectivity.availableNetworkType(this@DSApplication)

            // issuesDir and pathFolderTemp live under filesDir, while appFolderPath and
            // oldAppFolderPath are built with a trailing slash from dataDir and the
            // /data/data/<package>/ form.
            issuesDir = filesDir.toString() + "/issues"
            appFolderPath = applicationInfo.dataDir + "/"
            oldAppFolderPath =
                Environment.getDataDirectory().toString() + "/data/" + applicationContext.packageName + "/"
            // Creating the temp directory is a side effect of this assignment.
            pathFolderTemp = createPathFolderTemp()

            // Runs once per init() call, and init() runs once per process start from onCreate.
            PreferencesManager.incrementStartupCounter(this@DSApplication)
        }

        /** Init appHandlers */
        privacyHandler = initPrivacyHandler()
        // Each hook returns null by default, so these companion fields stay null unless a subclass
        // overrides them.
        profileHandler = initProfileHandler()
        subscriptionHandler = initSubscriptionHandler()
        statsHandler = initStatsHandler()
        paymentsHandler = initPaymentsHandler()
        authIssueHandler = initAuthIssuesHandler()
        hiddenFragmentFactory = initHiddenFragmentFactory()
        sideNavViewsFactory = initSideNavViewsFactory()

        /** Add custom DeepLinkManager Rules */
        DSHDeepLinkManager.addRule(DSHDeepLinkRuleInvoke)
        // Rules are added on every init() call, in this order.
        DSHDeepLinkManager.addRule(DSHDeepLinkRuleStore)
        DSHDeepLinkManager.addRule(DSHDeepLinkRuleReload)
        DSHDeepLinkManager.addRule(DSHDeepLinkRuleLogincompleted)
    }

    open fun initStatsHandler(): StatsHandler? {
        return null
    }

    open fun initPaymentsHandler(): PaymentsHandler? {
        return null
    }

    open fun initProfileHandler(): ProfileHandler? {
        return null
    }

    open fun initSubscriptionHandler(): SubscriptionHandler? {
        return null
    }

    open fun initPrivacyHandler(): PrivacyHandler? {
        return null
    }

    open fun initHiddenFragmentFactory(): HiddenFragmentFactoryInterface? {
        return null
    }

    open fun initSideNavViewsFactory(): SideNavViewsFactory? {
        return null
    }

    open fun initAuthIssuesHandler(): AuthIssuesHandler? {
        return null
    }

    /** creates a temp folder for this app */
    private fun createPathFolderTemp(): String {
        /** Create a folder named "app_files_path/temp/" */
        val pathFolderTemp: String = filesDir.toString() + "/temp/"
        // The path keeps its trailing slash, so callers can append file names directly.
        val folderTmp = File(pathFolderTemp)
        /** Create folder "temp" if not already created */
        if (!folderTmp.exists()) folderTmp.mkdirs()
        return pathFolderTemp
    }

    open fun onBoardingImagesIds(): List<Int> {
        return listOf()
    }

    override fun getBottomButtonsRules(): List<MainActivity.BottomButtonRule> {
        return listOf()
    }

    override fun onServiceConfigUpdated(services: Map<String, String>) {}

    companion object {

        /**
         * Fixed package used for every BuildConfig lookup in this class, independent of the
         * installed application id.
         */
        const val manifestPackage = "it.taldalor.edicolacustom"

        var timoneListener: TimoneListener? = null

        var privacyHandler: PrivacyHandler? = null
            /**
             * The private setter limits assignment to this class, which sets these handler fields
             * in init().
             */
            private set

        var profileHandler: ProfileHandler? = null
            private set

        var subscriptionHandler: SubscriptionHandler? = null
            private set

        var statsHandler: StatsHandler? = null
            private set

        var paymentsHandler: PaymentsHandler? = null
            private set

        var authIssueHandler: AuthIssuesHandler? = null
            private set

        var hiddenFragmentFactory: HiddenFragmentFactoryInterface? = null
            private set

        var sideNavViewsFactory: SideNavViewsFactory? = null
            private set

        var bootstrapCompleted: Boolean = false

        var audioNotificationIcon: Int? = null

        var playerJsObserver: String? = null

        var timoneFromIssueReaderActivity: Timone? = null

        /**
         * Assigned in init(); any access before that throws UninitializedPropertyAccessException.
         */
        lateinit var settings: Settings
    }
}
