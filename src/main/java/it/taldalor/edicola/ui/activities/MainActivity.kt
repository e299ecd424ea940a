/*
 * Runs the app's main screen: a tabbed content pager managed by FragmentsContainerWrapper, a left
 * navigation drawer, a right profile drawer and a top bar whose icons follow the page mode, the
 * page history and which drawer is open. Deep links arrive from a local broadcast, from
 * start-intent extras, from push payloads and from drawer or profile clicks. All of them are
 * parsed by DSHDeepLinkManager and sent through DSHDeepLinkSwitch to the inner
 * MainActivityDeepLinkHandler, which calls the activity's own methods. Login and logout actions
 * that arrive while the activity is paused are kept as flags and replayed in onResume. A counter
 * of loading events decides when the progress overlay is visible. Per-tab click counters decide
 * when an interstitial ad is loaded, and purchase and restore flows run in PurchaseActivity
 * through activity-result launchers.
 */
package it.taldalor.edicola.ui.activities

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import com.google.gson.Gson
import it.taldalor.dshdeeplinkmanager.DSHDeepLink
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkException
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkManager
import it.taldalor.dshinapppurchase.PurchaseActivity
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.adv.BannerAdvInterface
import it.taldalor.edicola.adv.BannerAdvLoadListenerInterface
import it.taldalor.edicola.common.convertToHtml
import it.taldalor.edicola.common.deeplinkParamsToPaywallUrl
import it.taldalor.edicola.common.isDeepLink
import it.taldalor.edicola.common.loadHiddenFragment
import it.taldalor.edicola.common.onDeepLinkParsed
import it.taldalor.edicola.common.openChromeCustomTab
import it.taldalor.edicola.common.openExternalBrowser
import it.taldalor.edicola.common.openMainWebView
import it.taldalor.edicola.common.showAlert
import it.taldalor.edicola.common.showAlertError
import it.taldalor.edicola.common.showAsoBanner
import it.taldalor.edicola.common.showBannerInfo
import it.taldalor.edicola.databinding.ActivityMainBinding
import it.taldalor.edicola.models.local.Push
import it.taldalor.edicola.models.local.statsParamsMap
import it.taldalor.edicola.models.view.ProfileButton
import it.taldalor.edicola.models.view.SideNavItem
import it.taldalor.edicola.ui.fragments.ProfileFragment
import it.taldalor.edicola.ui.fragments.WebViewFragment
import it.taldalor.edicola.ui.interfaces.ActivityWithSideNavInterface
import it.taldalor.edicola.ui.interfaces.BottomButtonsRulesProvider
import it.taldalor.edicola.ui.interfaces.DeepLinkReceivedInterface
import it.taldalor.edicola.ui.interfaces.HiddenFragmentFactoryInterface
import it.taldalor.edicola.ui.interfaces.ProfileButtonClickInterface
import it.taldalor.edicola.ui.interfaces.ProfileEventsListenerInterface
import it.taldalor.edicola.ui.interfaces.SubscriptionEventsListenerInterface
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver
import it.taldalor.edicola.ui.views.FragmentsContainerWrapper
import it.taldalor.edicola.ui.views.FragmentsContainerWrapper.Companion.BOTTOM_BUTTON_TYPE_EPAPER
import it.taldalor.edicola.ui.views.FragmentsContainerWrapper.Companion.BOTTOM_BUTTON_TYPE_WEB
import it.taldalor.edicola.ui.views.FragmentsContainerWrapper.Companion.FRAGMENT_TAG_APP_NEWSSTAND
import it.taldalor.edicola.ui.views.FragmentsContainerWrapper.Companion.FRAGMENT_TAG_WEBVIEW
import it.taldalor.edicola.utils.AdvManager
import it.taldalor.edicola.utils.AppDeepLinks
import it.taldalor.edicola.utils.AudioNotificationManager
import it.taldalor.edicola.utils.ConnectionStateMonitor
import it.taldalor.edicola.utils.CookieUtils
import it.taldalor.edicola.utils.DSHDeepLinkHandler
import it.taldalor.edicola.utils.DSHDeepLinkSwitch
import it.taldalor.edicola.utils.Settings.Companion.CONFIG_VAR_REGEXP_ARTICLE
import it.taldalor.edicola.utils.Settings.Companion.CONFIG_VAR_SSO_TRANSACTION
import it.taldalor.edicola.utils.Settings.Companion.CONFIG_VAR_TOO_MANY_BIND_URL
import it.taldalor.edicola.viewmodels.AppNewsstandViewModel
import it.taldalor.edicola.viewmodels.BottomBarViewModel
import it.taldalor.edicola.viewmodels.EPaperMainViewModel
import it.taldalor.edicola.viewmodels.EPaperSplashpageViewModel
import it.taldalor.edicola.viewmodels.HiddenFragmentViewModel
import it.taldalor.edicola.viewmodels.MainActivityViewModel
import it.taldalor.edicola.viewmodels.WebViewViewModel
import it.taldalor.utils.Utils
import java.net.URLDecoder
import java.util.Date
import java.util.concurrent.atomic.AtomicReference
import timber.log.Timber

/**
 * Acts as the listener for profile buttons, drawer items, deep links, subscription events and
 * profile events. The profile listener is added in onCreate and removed in onDestroy. The
 * subscription listener is never this activity itself; a ReloadPageOnSubscriptionUpdate wrapper is
 * added after a successful purchase.
 */
class MainActivity : AppCompatActivity(), ProfileButtonClickInterface,
    ActivityWithSideNavInterface,
    DeepLinkReceivedInterface,
    SubscriptionEventsListenerInterface,
    ProfileEventsListenerInterface
{

    // Maps each deep-link callback to a method of the enclosing activity. It is an inner class so
    // that it can read and change the activity's pause flag and pending-action flags. A new
    // instance is created for every dispatch in handleOpeningUrl and onDeepLinkReceived, so it
    // holds no state of its own.
    inner class MainActivityDeepLinkHandler : DSHDeepLinkHandler() {
        override fun onInvokeSetPrivacyConsent(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
            setPrivacyConsents()
        }

        override fun onInvokeShowMemoryPage(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
            openMemoryPage()
        }

        override fun onInvokeShowInfoPage(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
            openInfoPage()
        }

        override fun onInvokeShowCookiePolicyPage(
            deeplink: DSHDeepLink,
            params: Map<String, Any?>?
        ) {
            DSApplication.privacyHandler?.showCookiePolicy(this@MainActivity)
        }

        override fun onInvokeShowEditConsentPage(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
            DSApplication.privacyHandler?.editConsent(this@MainActivity)
        }

        override fun onInvokeSendMailIntent(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
            // The email and the subject are URL-decoded when present and fall back to an empty
            // string when missing. A link with neither still opens the mail chooser, with no
            // recipient and an empty subject.
            val email = if (deeplink.params[AppDeepLinks.DEEP_LINK_PARAM_EMAIL] != null) {
                URLDecoder.decode(deeplink.params[AppDeepLinks.DEEP_LINK_PARAM_EMAIL] as String, Charsets.UTF_8.name())
            } else {
                ""
            }
            val subject = if (deeplink.params[AppDeepLinks.DEEP_LINK_PARAM_SUBJECT] != null) {
                URLDecoder.decode(deeplink.params[AppDeepLinks.DEEP_LINK_PARAM_SUBJECT] as String, Charsets.UTF_8.name())
            } else {
                ""
            }
            openMailIntent(email, subject)
        }

        override fun onInvokeStartLoginHiddenAction(
            deeplink: DSHDeepLink,
            params: Map<String, Any?>?
        ) {
            // While paused, the login is only flagged; onResume later runs the same
            // addLoadingEvent and loadHiddenFragment pair. The loading event added here is removed
            // by mHiddenActionObserver once the hidden action reports ENDED or ENDED_WITH_ERROR.
            if (mActivityPaused) {
                mCheckLoginOnResume = true
            } else {
                addLoadingEvent()
                loadHiddenFragment(mHiddenFragmentFactory, mHiddenFragmentFactory?.getOnLoginHiddenAction())
            }
        }

        override fun onInvokeStartLogoutHiddenAction(
            deeplink: DSHDeepLink,
            params: Map<String, Any?>?
        ) {
            // This mirrors the login case, using mCheckLogoutOnResume and the logout hidden
            // action.
            if (mActivityPaused) {
                mCheckLogoutOnResume = true
            } else {
                addLoadingEvent()
                loadHiddenFragment(mHiddenFragmentFactory, mHiddenFragmentFactory?.getOnLogoutHiddenAction())
            }
        }

        override fun onInvokeAddLoadingEvent(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
            addLoadingEvent()
        }

        override fun onInvokeRemoveLoadingEvent(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
            removeLoadingEvent()
        }

        override fun onInvokeOpenExternalBrowser(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
            // A link without a url parameter does nothing. When the parameter is present, it is
            // URL-decoded and opened in a custom tab.
            deeplink.params[AppDeepLinks.DEEP_LINK_PARAM_URL]?.let {
                openChromeCustomTab(URLDecoder.decode(it as String, Charsets.UTF_8.name()))
            }
        }

        override fun onOpenLink(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
            deeplink.params[AppDeepLinks.DEEP_LINK_PARAM_URL]?.let {
                DSApplication.settings.replaceAPNGatewayParams(deeplink.params[AppDeepLinks.DEEP_LINK_PARAM_URL] as String)
                // The flag is true only when the caller put FROM set to "app_push" into params,
                // which handleOpeningUrl does for push urls. Links dispatched from
                // onDeepLinkReceived carry no params, so for them the flag is false.
                val externalNotification = "app_push" == (params?.get(MainActivity.TAB_DEEPLINK_PARAM_FROM) as String?)
                val decodedUrl = it as String
                Timber.i("PUSH - openPushUrl opening deeplink decoded url %s", decodedUrl)
                // openInWebview decides whether the link stays inside the app's main web view or
                // leaves the app through a Chrome custom tab.
                if (DSApplication.settings.openInWebview(this@MainActivity, decodedUrl)) {
                    this@MainActivity.openMainWebView(decodedUrl, fromPush = externalNotification)
                } else {
                    openChromeCustomTab(decodedUrl)
                }
            }
        }

        override fun onOpenAppStore(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
            // A missing url makes this a no-op. Otherwise the raw url is handed to whichever app
            // handles ACTION_VIEW, which is normally a store app.
            val url = deeplink.params[AppDeepLinks.DEEP_LINK_PARAM_URL] as String?
            if (url != null) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            }
        }

        override fun onOpenBrowser(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
            val url = URLDecoder.decode(deeplink.params[AppDeepLinks.DEEP_LINK_PARAM_URL] as String, Charsets.UTF_8.name())
            openChromeCustomTab(url)
        }

        override fun onOpenLogin(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
            openLogin()
        }

        override fun onOpenPaywall(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
            // The whole parameter map of the deep link becomes the paywall parameters, and the
            // same holds for the close, buy and restore handlers below.
            openPaywall(deeplink.params as Map<String, Any>)
        }

        override fun onOpenTab(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
            openTab(deeplink, params)
        }

        override fun onClosePaywall(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
            closePayment(deeplink.params as Map<String, Any>)
        }

        override fun onStoreBuy(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
            startPurchase(deeplink.params as Map<String, Any>)
        }

        override fun onStoreRestore(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
            startCheckingPurchases(deeplink.params as Map<String, Any>)
        }

        override fun onInvokeOpenSubscriptionPage(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
            openSubscriptionsPage()
        }
    }

    // These view models are activity-scoped, so they survive configuration changes. onCreate wires
    // them together through observers and through FragmentsContainerWrapper.
    private val mBottomBarViewModel: BottomBarViewModel by viewModels()
    private val mEPaperSplashPageViewModel: EPaperSplashpageViewModel by viewModels()
    private val mEPaperMainViewModel: EPaperMainViewModel by viewModels()
    internal val mWebViewViewModel: WebViewViewModel by viewModels()
    private val mAppNewsstandViewModel: AppNewsstandViewModel by viewModels()
    private val mHiddenFragmentViewModel: HiddenFragmentViewModel by viewModels()
    private val mMainActivityViewModel: MainActivityViewModel by viewModels()

    // This is set in onPause and cleared only at the end of the onResume branch that runs once the
    // services config is loaded. Login and logout handlers, onDeepLinkReceived and
    // onUserSubscriptionStatusChanged all read it to decide whether to act now, defer or drop.
    private var mActivityPaused: Boolean = false
    // This is copied from DSApplication in onCreate. If it is null, loadHiddenFragment receives a
    // null factory and a null action.
    private var mHiddenFragmentFactory: HiddenFragmentFactoryInterface? = null

    // The lookup is lazy, so the component is asked for the manager only when an ad is first
    // loaded or closed.
    private val mAdvManager: AdvManager by lazy {
        (application as DSApplication).appComponent.provideAdvManager()
    }

    private lateinit var mBinding: ActivityMainBinding
    private lateinit var mFragmentsContainer: FragmentsContainerWrapper
    private var mIsWaitingPrivacyConsents = true
    private lateinit var mDeepLinkBR : BroadcastReceiver
    // Together with mHasHistory and mSideMenuOpen, this is the whole input of refreshTopIcons.
    // Each setter updates one of the three and then redraws the icons.
    private var mMode = Mode.ROOT
    private var mHasHistory = false
    private var mSideMenuOpen = SideMenuOpen.NONE
    private var mCheckLoginOnResume = false
    private var mCheckLogoutOnResume = false
    // This counts the outstanding loading events. The progress overlay is shown while the count is
    // above zero and hidden when it returns to zero.
    private var mLoadingEventsCounter = 0
    // This stops the web-view interstitial from starting a second load while one is in flight. The
    // ad listener clears it on success or failure, and loadAdv clears it when consent is missing.
    private var mIsAdvInterstitialLoading = false

    // The monitor is enabled in onResume and disabled in onPause, so it only runs while the
    // activity is in the foreground.
    private val mConnectionStateMonitor = ConnectionStateMonitor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view models receive their dependencies before any observer or the fragments
        // container touches them.
        val appComponent = (application as DSApplication).appComponent
        appComponent.inject(mAppNewsstandViewModel)
        appComponent.inject(mMainActivityViewModel)
        appComponent.inject(mEPaperMainViewModel)

        DSApplication.profileHandler?.addProfileEventsListener(this)

        mHiddenFragmentFactory = DSApplication.hiddenFragmentFactory

        // Only screens that Utils classes as normal size are locked to portrait, so larger screens
        // may still rotate.
        if (Utils.isNormalScreen(this)) {
            // phones always in portrait mode
            Utils.lockOrientationPortrait(this)
        }

        // The binding must be inflated before any other mBinding access below; every view lookup
        // and listener depends on it.
        mBinding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        // The audio manager is tied to this activity, and onDestroy calls stopPlayBack on the same
        // view model.
        mWebViewViewModel.audioNotificationManager = AudioNotificationManager(this)

        // profile fragment
        val profileFragment = supportFragmentManager.findFragmentById(R.id.right_side_nav_container) as ProfileFragment?
        profileFragment?.let {
            // The profile fragment is declared in the layout. If it is not found, profile buttons
            // get no click listener.
            it.setOnButtonClickedListener(this)
        }

        // The debug button is shown only when the build config field COOKIE_TEST equals "debug". A
        // missing field counts as an empty string and keeps the button hidden.
        if ((Utils.getBuildConfigValue("it.taldalor.edicolacustom", "COOKIE_TEST") as String? ?: "") == "debug") {
            mBinding.fab.visibility = View.VISIBLE
        }

        // Only the open and close events matter here. They keep mSideMenuOpen in line with the
        // visible drawer, so the top-bar icons change as soon as a drawer settles.
        mBinding.drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
                return
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                return
            }

            override fun onDrawerOpened(drawerView: View) {
                if (drawerView.id == R.id.side_nav_view) {
                    setSideMenuOpen(SideMenuOpen.LEFT)
                } else if (drawerView.id == R.id.right_side_nav_view) {
                    setSideMenuOpen(SideMenuOpen.RIGHT)
                }
            }

            // Closing either drawer always means that no side menu is open.
            override fun onDrawerClosed(drawerView: View) {
                if (drawerView.id == R.id.side_nav_view) {
                    setSideMenuOpen(SideMenuOpen.NONE)
                } else if (drawerView.id == R.id.right_side_nav_view) {
                    setSideMenuOpen(SideMenuOpen.NONE)
                }
            }
        })

        // A tap toggles the debug layer. When showing it, the code writes each configured domain
        // as an h1 heading followed by that domain's cookie string, then turns every ";" into
        // ";<br/>". For example, domain "d" with cookies "a=1; b=2" becomes "<h1>d</h1>a=1;<br/>
        // b=2". Without cookie test settings or a domains list, the layer stays hidden.
        mBinding.fab.setOnClickListener { _ ->
            if (mBinding.debugTestLayer.visibility == View.VISIBLE) {
                mBinding.debugTestLayer.visibility = View.GONE
            } else {
                val cookieTestSettings = DSApplication.settings.cookieTestSettings
                if (cookieTestSettings != null) {
                    val cookieManager = CookieManager.getInstance()

                    (cookieTestSettings["domains"] as List<String>?)?.let { domains ->
                        var text = ""
                        domains.forEach {
                            text += "<h1>" + it + "</h1>"
                            text += cookieManager.getCookie(it)
                        }
                        text = text.replace(";", ";<br/>")
                        mBinding.debugTestText.text = convertToHtml(text)
                        mBinding.debugTestLayer.visibility = View.VISIBLE
                    }
                }
            }
        }

        // A long press asks CookieUtils to remove a JWT cookie and shows the returned message in a
        // long toast. Returning true consumes the press, so the tap handler does not also run.
        mBinding.fab.setOnLongClickListener { _ ->
            val cookieUtils = CookieUtils("https://.newsdaily.example")
            val cookiesChanged = cookieUtils.removeBlaizeJwt()
            val toast = Toast.makeText(applicationContext, "", Toast.LENGTH_LONG)
            toast.setText(cookiesChanged.message)
            toast.show()
            true
        }

        // These three views share buttonsOnClick, which tells them apart by view id.
        mBinding.appBarMain.iconDrawer.setOnClickListener(::buttonsOnClick)
        mBinding.appBarMain.profileButton.setOnClickListener(::buttonsOnClick)
        mBinding.advInterstitial.btnClose.setOnClickListener(::buttonsOnClick)

        mBinding.appBarMain.iconBack.setOnClickListener { _ ->
            handleBack()
        }
        // Tapping the logo always goes back to the first tab, whatever the current history.
        mBinding.appBarMain.iconLogo.setOnClickListener { _ ->
            mFragmentsContainer.resetFirstTab()
        }

        // The share sheet sends the web view's current title as the subject and its current url as
        // the text. The action is tracked as "apertura_share" first.
        mBinding.appBarMain.iconShare.setOnClickListener { _ ->
            DSApplication.statsHandler?.trackAction("apertura_share", statsParamsMap(liveContentVal = "other"))
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, mWebViewViewModel.currentTitle.value)
                putExtra(Intent.EXTRA_TEXT, mWebViewViewModel.currentUrl.value)
            }

            val shareIntent: Intent = Intent.createChooser(sendIntent, "")
            startActivity(shareIntent)
        }

        // Tab clicks feed the tab interstitial check. Hidden-action status balances the loading
        // counter and reloads the tab. URL changes drive tab selection, history, page mode and the
        // web interstitial.
        mBottomBarViewModel.clickCounter.observe(this, tabClickCounterObserver)
        mHiddenFragmentViewModel.hiddenActionStatus.observe(this, mHiddenActionObserver)
        mWebViewViewModel.currentUrl.observe(this, mWebViewCurrentUrl)

        // fragments
        mFragmentsContainer = FragmentsContainerWrapper(
            this,
            mBottomBarViewModel,
            mAppNewsstandViewModel,
            mMainActivityViewModel,
            mWebViewViewModel,
            mEPaperSplashPageViewModel,
            mBinding.contentMain.contentPager
        )
        // These observers come from the fragments container, so they can only be attached after
        // the container has been built just above.
        mBottomBarViewModel.selectedButton.observe(this, mFragmentsContainer.getSelectedBottomButtonObserver())
        mEPaperSplashPageViewModel.status.observe(this, mFragmentsContainer.getMEpaperSplashpageObserver())
        mWebViewViewModel.receivedPayload.observe(this, mFragmentsContainer.getMWebViewPayloadObserver())
        mMainActivityViewModel.loadNewsstandTodayResponse.observe(this, mFragmentsContainer.getMNewsstandTodayObserver())
        mAppNewsstandViewModel.appNewsstandDataStatus.observe(this, mFragmentsContainer.getMAppNewsstandDataObserver())

        // setup privacy handler
        val privacyHandler = DSApplication.privacyHandler
        // With consent already given, the current web page is reloaded straight away. Otherwise
        // the privacy handler asks for consent, and setPrivacyConsents runs later when the
        // set-privacy-consent deep link is invoked. This step comes after the container exists
        // because setPrivacyConsents uses it.
        if (privacyHandler != null && privacyHandler.isPrivacyConsentGiven()) {
            setPrivacyConsents()
        }
        else {
            DSApplication.privacyHandler?.askConsent(this)
        }

        // deep links
        mDeepLinkBR = DeepLinkBroadcastReceiver(this)
        // The receiver listens for "handle_deeplink" broadcasts and is registered as not exported.
        // API 33 and later use the platform overload with the flag, and older releases use
        // ContextCompat. It is unregistered in onDestroy.
        val intentFilter = IntentFilter("handle_deeplink")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mDeepLinkBR, intentFilter, RECEIVER_NOT_EXPORTED)
        }
        else {
            ContextCompat.registerReceiver(this, mDeepLinkBR, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
        val extras = intent.extras

        // check if activity starts from deep link
        if (extras != null &&
            extras.containsKey(ON_START_DEEP_LINK)
        ) {
            // A deep link passed at start only selects a bottom tab. The tab comes from the link's
            // name parameter, and the link's "section" parameter is passed as the selection's
            // second argument. No handler method runs for it.
            Timber.i("FOUND DEEP LINK = " + extras[ON_START_DEEP_LINK])
            (extras[ON_START_DEEP_LINK] as String).let {
                DSHDeepLinkManager.onDeepLinkParsed(it, {
                    mBottomBarViewModel.setSelectedButton(detectBottomBarButtonPosition(it), it.params["section"] as String?)
                })
            }
        }

        // The info and store banners are shown once the screen and its observers are in place.
        showBannerInfo(this)
        showAsoBanner(this, DSApplication.settings)

        checkNotifications()
    }

    // The launcher is created in a property initializer, so it is registered while the activity is
    // being constructed, before it starts, as the Activity Result API requires. The result is only
    // logged.
    private val pushPermissionResult =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                Timber.tag("NotifyPermission").i("onActivityResult: PUSH NOTIFICATIONS PERMISSION GRANTED")
            } else {
                Timber.tag("NotifyPermission").i("onActivityResult: PUSH NOTIFICATIONS PERMISSION DENIED")
            }
        }


    private fun checkNotifications() {
        // Anything above S_V2 means API 33 or later, where POST_NOTIFICATIONS is a runtime
        // permission. The request is made on every onCreate while the permission is not granted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            pushPermissionResult.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // The value is the bottom bar's running tab-click count, which decides whether a tab
    // interstitial is due.
    private val tabClickCounterObserver = Observer<Int> {
        checkLoadTabInterstitialAdv(it)
    }

    // The broadcast receiver and the profile listener registered in onCreate are released here,
    // and audio playback is stopped before the activity is torn down.
    override fun onDestroy() {
        unregisterReceiver(mDeepLinkBR)
        DSApplication.profileHandler?.removeProfileEventsListener(this)
        mWebViewViewModel.stopPlayBack()
        super.onDestroy()
    }

    // If no services config is loaded, the activity hands over to the splash page with CLEAR_TOP
    // and finishes, and mActivityPaused stays as onPause left it. Otherwise pending work runs in a
    // fixed order: hidden login, deferred login, deferred logout, tab reload, then urls from the
    // start intent.
    override fun onResume() {
        super.onResume()

        mConnectionStateMonitor.enable(this)
        if (DSApplication.settings.servicesConfigMap == null) {
            // no services config loaded yet: restart from the splash page
            val i = Intent(this, SplashpageActivity::class.java)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(i)
            finish()
        }
        else {
            // start checking pending actions
            if (callHiddenLoginOnResume) {
                // This companion flag is set outside this class. Unlike mCheckLoginOnResume, it
                // adds no loading event. That is harmless because removeLoadingEvent never lets
                // the counter go below zero.
                callHiddenLoginOnResume = false
                loadHiddenFragment(mHiddenFragmentFactory, mHiddenFragmentFactory?.getOnLoginHiddenAction())
            }
            if (mCheckLoginOnResume) {
                mCheckLoginOnResume = false
                addLoadingEvent()
                loadHiddenFragment(mHiddenFragmentFactory, mHiddenFragmentFactory?.getOnLoginHiddenAction())
            }

            if (mCheckLogoutOnResume) {
                mCheckLogoutOnResume = false
                addLoadingEvent()
                loadHiddenFragment(mHiddenFragmentFactory, mHiddenFragmentFactory?.getOnLogoutHiddenAction())
            }

            // check if we have to reload current tab
            if (mustReloadTab) {
                mustReloadTab = false
                mFragmentsContainer.reloadSelectedTab()
            }

            // The push JSON is parsed with Gson into Push. Its u field is treated as a deep link
            // with fromPush set to true. The extra is removed only when u is present, so a later
            // resume does not open the link again.
            val json = intent.extras?.get(PUSH_NOTIFICATION_JSON) as String?

            val pn: Push? =
                if (json != null) {
                    Timber.i("PUSH - start intent has PUSH_NOTIFICATION_JSON")
                    Gson().fromJson(json, Push::class.java)
                } else {
                    null
                }

            val url = pn?.u
            url?.let {
                handleOpeningUrl(it)
                intent.removeExtra(PUSH_NOTIFICATION_JSON)
            }
            // A plain push url is not parsed as a deep link. It opens in the main web view or in a
            // custom tab according to openInWebview, and then the extra is removed.
            intent.extras?.getString(PUSH_NOTIFICATION_URL)?.let { it ->
                if (DSApplication.settings.openInWebview(this, it))
                    openMainWebView(it, fromPush = true)
                else {
                    openChromeCustomTab(it)
                }

                intent.removeExtra(PUSH_NOTIFICATION_URL)
            }
            // An opening url goes through the deep-link path with fromPush set to false, so no
            // FROM parameter is added, and the extra is removed afterwards.
            intent.extras?.get(OPENING_URL)?.let { it ->
                Timber.i("OPENING URL - start intent has URL")
                handleOpeningUrl(it as String, fromPush = false)
                intent.removeExtra(OPENING_URL)
            }

            // The paused flag is cleared only after all the pending work above has run.
            mActivityPaused = false
        }
    }

    override fun onPause() {
        super.onPause()
        mActivityPaused = true
        mConnectionStateMonitor.disable(this)
    }

    // The system back button shares the same ordered logic as the top-bar back icon.
    override fun onBackPressed() {
        handleBack()
    }

    // Only a WebViewFragment navigates back. Any other selected fragment, or no fragment at all,
    // leaves the page unchanged.
    private fun goBackIfWebviewSelected() {
        mFragmentsContainer.getSelectedTabFragment()?.let {
            if (it is WebViewFragment) {
                it.goBack()
            }
        }
    }

    // Back first closes the right drawer, then the left drawer. Next it walks back through
    // history, and only without history does it finish the activity. For a newsstand fragment, the
    // tag suffix after FRAGMENT_TAG_APP_NEWSSTAND plus "-" must be an integer; for example, a
    // suffix of "3" reloads newsstand data 3. A non-numeric suffix makes toInt throw.
    private fun handleBack() {
        if (mBinding.drawerLayout.isDrawerOpen(GravityCompat.END)) {
            mBinding.drawerLayout.closeDrawer(GravityCompat.END)
        } else if (mBinding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            mBinding.drawerLayout.closeDrawer(GravityCompat.START)
        } else if (mHasHistory) {
            if (mBottomBarViewModel.lastOpenedFragment?.startsWith(
                    FRAGMENT_TAG_APP_NEWSSTAND
                ) == true
            ) {
                val fail = mBottomBarViewModel.lastOpenedFragment?.replace(
                    FRAGMENT_TAG_APP_NEWSSTAND + "-",
                    ""
                )?.toInt()
                if (fail != null) {
                    mAppNewsstandViewModel.reloadLastAppNewsstandData(fail)
                }
            } else {
                Timber.i("RELOAD - mainActivity requestHistoryGoBack %s", Date().time)
                goBackIfWebviewSelected()
            }
        } else {
            finish()
        }
    }

    // The interstitial close button, the drawer icon and the profile icon are told apart by view
    // id. Any other view is ignored.
    private fun buttonsOnClick(v: View) {
        when(v.id) {
            R.id.btn_close -> {
                closeInterstitial()
            }
            R.id.icon_drawer -> {
                handleMenus(GravityCompat.START, GravityCompat.END, "apertura_menu")
            }
            R.id.profile_button -> {
                handleMenus(GravityCompat.END, GravityCompat.START, "apertura_profilo")
            }
            else -> {
                return
            }
        }
    }

    // The other drawer is closed first, so at most one drawer stays open, and then the selected
    // drawer is toggled. Tracking happens only on opening. For example, tapping profile while the
    // left menu is open closes the left menu, opens the right one and tracks "apertura_profilo".
    private fun handleMenus(menuSelected: Int, otherMenu:Int, trackEventKey: String){
        if (mBinding.drawerLayout.isDrawerOpen(otherMenu)) {
            mBinding.drawerLayout.closeDrawer(otherMenu)
        }
        if (mBinding.drawerLayout.isDrawerOpen(menuSelected)) {
            mBinding.drawerLayout.closeDrawer(menuSelected)
        } else {
            DSApplication.statsHandler?.trackAction(trackEventKey, statsParamsMap())
            mBinding.drawerLayout.openDrawer(menuSelected)
        }
    }

    fun setPageMode(mode: Mode) {
        mMode = mode
        refreshTopIcons()
    }

    fun setHistory(hasHistory: Boolean) {
        mHasHistory = hasHistory
        refreshTopIcons()
    }

    private fun setSideMenuOpen(menuStatus: SideMenuOpen) {
        mSideMenuOpen = menuStatus
        refreshTopIcons()
    }

    // With no menu open, the drawer and profile icons are shown, back appears only with history,
    // and share appears only in CONTENT mode. With a menu open, the other icons are hidden and the
    // opening icon turns into a close icon. The LEFT and RIGHT branches do not set their own
    // icon's visibility, so it keeps the VISIBLE state set while no menu was open.
    private fun refreshTopIcons() {
        // side menu open/close
        when (mSideMenuOpen) {
            SideMenuOpen.NONE -> {
                mBinding.appBarMain.iconDrawer.visibility = VISIBLE
                mBinding.appBarMain.profileButton.visibility = VISIBLE

                // back icon
                mBinding.appBarMain.iconBack.visibility = if (mHasHistory) VISIBLE else GONE

                // share icon
                mBinding.appBarMain.iconShare.visibility = when (mMode) {
                    Mode.ROOT -> GONE
                    Mode.CONTENT -> VISIBLE
                }

                mBinding.appBarMain.iconDrawer.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_menu))
                mBinding.appBarMain.profileButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_profile))

            }
            SideMenuOpen.LEFT -> {
                mBinding.appBarMain.iconBack.visibility = GONE
                mBinding.appBarMain.iconShare.visibility = GONE
                mBinding.appBarMain.profileButton.visibility = GONE

                mBinding.appBarMain.iconDrawer.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_close))
            }
            SideMenuOpen.RIGHT -> {
                mBinding.appBarMain.iconBack.visibility = GONE
                mBinding.appBarMain.iconShare.visibility = GONE
                mBinding.appBarMain.iconDrawer.visibility = GONE

                mBinding.rightSideNavView.background = getDrawable(R.color.rightSideNavBg)
                mBinding.appBarMain.profileButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_close))
            }
        }
    }

    // Each ad view is handed to AdvManager to be destroyed before the container is emptied and
    // hidden, since the loop reads the children that removeAllViews would clear.
    private fun closeInterstitial() {
        // destroys the loaded banners and removes their views
        for (view in mBinding.advInterstitial.adv.children) {
            mAdvManager?.destroyAdv(view)
        }
        mBinding.advInterstitial.adv.removeAllViews()
        mBinding.advInterstitial.advContainer.visibility = GONE
    }

    // The overlay is looked up inside the drawer layout. If it is not there, the call does
    // nothing.
    private fun setProgressBarContainerVisibility(visible: Boolean) {
        val progressBarContainer = mBinding.drawerLayout.findViewById<ViewGroup>(R.id.progress_bar_container)
        progressBarContainer?.visibility = if (visible) VISIBLE else GONE
    }

    // The result is the index of the first configBottomMenu entry whose key matches. An unknown
    // key falls back to 0, the first tab. For example, with keys home, news and epaper, "news"
    // gives 1 and "sport" gives 0.
    private fun getBottomBarButtonPosition(key: String): Int {
        var foundButton = -1

        for ((i, button) in DSApplication.settings.configBottomMenu.withIndex()) {
            if (button.key == key) {
                foundButton = i
                break
            }
        }

        return if (foundButton >= 0) foundButton else 0
    }

    // A missing name parameter becomes an empty key, which gives tab 0 unless some button has an
    // empty key.
    internal fun  detectBottomBarButtonPosition(deeplink: DSHDeepLink): Int {
        return getBottomBarButtonPosition(deeplink.params[AppDeepLinks.DEEP_LINK_PARAM_NAME] as String? ?: "")
    }

    // The application must implement BottomButtonsRulesProvider. The rules are tried in order, and
    // the first whose pattern matches anywhere in the url decides the position. If no rule
    // matches, the result is null and the caller keeps the current tab.
    private fun detectBottomBarButtonPositionFromUrl(url: String): Int? {
        (application as BottomButtonsRulesProvider).getBottomButtonsRules().forEach {
            if (it.rule.toRegex().containsMatchIn(url)) {
                return it.position
            }
        }

        return null
    }

    // SecondaryPageActivity chooses its content from the "content_fragment" extra; here the extra
    // is "memory", and the info page uses "info".
    private fun openMemoryPage() {
        val i = Intent(this, SecondaryPageActivity::class.java)
        i.putExtra("content_fragment", "memory")
        startActivity(i)
    }

    private fun openInfoPage() {
        val i = Intent(this, SecondaryPageActivity::class.java)
        i.putExtra("content_fragment", "info")
        startActivity(i)
    }

    // Only the subject is URI-encoded, and the body is always empty. For example, recipient "info"
    // with subject "Hi there" gives "mailto:info?subject=Hi%20there&body=".
    private fun openMailIntent(recipient: String, subject: String) {
        val uriText = "mailto:$recipient?subject=" + Uri.encode(subject) + "&body=" + ""
        val uri = Uri.parse(uriText)
        val sendIntent = Intent(Intent.ACTION_SENDTO)
        sendIntent.data = uri
        startActivity(Intent.createChooser(sendIntent, resources.getString(R.string.send_email)))
    }

    // The url is parsed as a deep link and dispatched with FROM set to "app_push" when fromPush is
    // true, so that onOpenLink can mark the page as coming from a push. A url that is not a
    // recognised deep link is logged and dropped.
    private fun handleOpeningUrl(url: String, fromPush: Boolean = true) {
        try {
            Timber.i("PUSH - openPushUrl with url %s", url)
            val deeplink = DSHDeepLinkManager.parse(url)
            val params: MutableMap<String, Any> = if (fromPush) {
                mutableMapOf(TAB_DEEPLINK_PARAM_FROM to "app_push")
            } else {
                mutableMapOf()
            }
            DSHDeepLinkSwitch(MainActivityDeepLinkHandler()).switch(deeplink, params)
        } catch (e: DSHDeepLinkException) {
            Timber.e("Push deeplink not recognized")
        }
    }

    // Nothing happens without a selected tab or when the paywall url is empty. Extra parameters
    // are appended, except newspaper, edition and issue, and a key is skipped when "key=" already
    // appears anywhere in the url. For example, "p?a=1" with a=1, b=2 and issue=5 becomes
    // "p?a=1&b=2". The current page is saved for a later reload unless the tab is the epaper.
    private fun openPaywall(params: Map<String, Any>) {
        mBottomBarViewModel.selectedButton.value?.let {
            var url = deeplinkParamsToPaywallUrl(params)

            if (url != "") {
                val bottomButton = DSApplication.settings.configBottomMenu[it.position]

                params.forEach { entry ->
                    if (entry.key != "newspaper" &&
                        entry.key != "edition" &&
                        entry.key != "issue") {
                        if (!url.contains("${entry.key}=")) {
                            url = "$url${if (url.contains("?")) "&" else "?"}${entry.key}=${entry.value}"
                        }
                    }
                }

                // save current url unless the selected tab is the epaper
                if (bottomButton.type != BOTTOM_BUTTON_TYPE_EPAPER) {
                    mWebViewViewModel.lastUrlToReload = mWebViewViewModel.currentUrl.value
                }

                DSApplication.statsHandler?.trackAction("apertura_paywall", statsParamsMap())
                openMainWebView(url, true)
            }
        }
    }

    // A user who is already logged in gets the hidden login action, with a loading event, instead
    // of the login screen.
    private fun openLogin() {
        if (DSApplication.profileHandler?.isLogged() == true) {
            addLoadingEvent()
            loadHiddenFragment(mHiddenFragmentFactory, mHiddenFragmentFactory?.getOnLoginHiddenAction())
        } else {
            DSApplication.profileHandler?.showLogin(this)
        }
    }

    // If the subscription handler supplies a page url, it opens in the main web view. Otherwise
    // the store's subscription page for this package opens, and a device with no app for it only
    // prints the stack trace.
    private fun openSubscriptionsPage() {
        DSApplication.subscriptionHandler?.subscriptionsPageUrl()?.let {
            openMainWebView(it)
        } ?: run {
            // go to play store subscriptions page
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(PLAYSTORE_URL + packageName)))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    // The parameters are not used; the current tab is reloaded after any payment close.
    private fun closePayment(params: Map<String, Any>) {
        mFragmentsContainer.reloadCurrentTabAfterPayment()
    }

    // Once consent is confirmed, the current web page is reloaded so that it can load content that
    // depends on consent.
    private fun setPrivacyConsents() {
        mIsWaitingPrivacyConsents = false
        mFragmentsContainer.reloadCurrentWebViewPage()
    }

    // Each call must be matched by one removeLoadingEvent call. The overlay stays up until every
    // outstanding event has been removed.
    fun addLoadingEvent() {
        ++mLoadingEventsCounter
        setProgressBarContainerVisibility(true)
    }

    // The counter never goes below zero. For example, two adds and one remove leave 1 and keep the
    // overlay; the second remove reaches 0 and hides it; an extra remove keeps 0.
    fun removeLoadingEvent() {
        if (mLoadingEventsCounter > 0) --mLoadingEventsCounter
        if (mLoadingEventsCounter == 0) {
            setProgressBarContainerVisibility(false)
        }
    }

    // Success and error are handled the same way: the loading event added before
    // loadHiddenFragment is released, and the selected tab is reloaded with true. All other
    // statuses are ignored.
    private val mHiddenActionObserver = Observer<HiddenFragmentViewModel.HiddenActionStatus> { status ->
        when (status) {
            is HiddenFragmentViewModel.HiddenActionStatus.ENDED -> {
                removeLoadingEvent()
                mFragmentsContainer.reloadSelectedTab(true)
            }
            is HiddenFragmentViewModel.HiddenActionStatus.ENDED_WITH_ERROR -> {
                removeLoadingEvent()
                mFragmentsContainer.reloadSelectedTab(true)
            }
            else -> {}
        }
    }

    // An empty url is ignored. Otherwise the url may switch the tab through the rules, and it adds
    // one click for the selected tab, so the first url on tab 2 moves its count from 0 to 1.
    // History is read only when the last opened fragment is a web view or a newsstand fragment and
    // the selected tab holds a WebViewFragment; otherwise mHasHistory keeps its earlier value.
    // CONTENT mode needs both an article-regexp match and history.
    private val mWebViewCurrentUrl = Observer<String>{ url ->
        if (url != "") {
            detectBottomBarButtonPositionFromUrl(url)?.let {
                if (mBottomBarViewModel.selectedButton.value?.position == null || it != mBottomBarViewModel.selectedButton.value?.position) {
                    mBottomBarViewModel.setSelectedButton(it, url)
                }
            }

            if (mBottomBarViewModel.selectedButton.value?.position != null) {
                val position = mBottomBarViewModel.selectedButton.value!!.position
                urlClicksCounter[position] = (urlClicksCounter[position] ?: 0) + 1
                checkLoadWebInterstitialAdv(position)
            }
            val articleRegexp = DSApplication.settings.getRegexp(CONFIG_VAR_REGEXP_ARTICLE, this)?.toRegex()

            var hasHistory = false
            if (mBottomBarViewModel.lastOpenedFragment != null) {
                if (mBottomBarViewModel.lastOpenedFragment!!
                        .startsWith(FRAGMENT_TAG_WEBVIEW) || mBottomBarViewModel.lastOpenedFragment!!
                        .startsWith(FRAGMENT_TAG_APP_NEWSSTAND)
                ) {
                    mBottomBarViewModel.selectedButton.value?.let {
                        mFragmentsContainer.getFragmentAt(it.position)?.let {
                            if (it is WebViewFragment) {
                                hasHistory = it.canGoBack()
                                setHistory(hasHistory)
                            }
                        }
                    }
                }
            }

            if (articleRegexp != null && articleRegexp.find(url) != null && hasHistory) {
                setPageMode(Mode.CONTENT)
            } else {
                setPageMode(Mode.ROOT)
            }
        }
    }

    // Loaded ads are added to the interstitial container and the container is shown. Both success
    // and failure clear the in-flight flag, and data callbacks are ignored.
    private val interstitialLoadListener = object : BannerAdvLoadListenerInterface {
        override fun onAdLoaded(adv: BannerAdvInterface, view: View) {
            mBinding.advInterstitial.adv.addView(view)
            mBinding.advInterstitial.advContainer.visibility = VISIBLE
            mIsAdvInterstitialLoading = false
        }

        override fun onAdFailed(adv: BannerAdvInterface, error: String) {
            mIsAdvInterstitialLoading = false
        }

        override fun onDataReceived(adv: BannerAdvInterface, data: Map<String, String>) {}
    }

    // A tab interstitial loads each time the positive click count is a multiple of the configured
    // threshold. For example, with threshold 3 it loads at 3, 6 and 9 clicks. Without a threshold,
    // or without a services config, nothing loads.
    private fun checkLoadTabInterstitialAdv(clickCounter: Int) {
        DSApplication.settings.servicesConfigMap?.let {
            val threshold = AdvManager.getTabClicksThreshold(
                it, AdvManager.ADV_TAB_INTERSTITIAL_PREFIX)

            if (threshold != null && clickCounter > 0 && clickCounter % threshold == 0) {
                loadAdv(AdvManager.ADV_TAB_INTERSTITIAL_PREFIX)
            }
        }
    }

    // The check uses count plus one. For example, with threshold 5, ads load when the tab's url
    // count is 4, 9 or 14. A new load starts only when none is in flight, and the flag is set
    // before loading begins.
    private fun checkLoadWebInterstitialAdv(position: Int) {
        DSApplication.settings.servicesConfigMap?.let {
            val threshold = AdvManager.getUrlClicksThreshold(
                it, AdvManager.ADV_WEBVIEW_INTERSTITIAL_PREFIX)
            urlClicksCounter[position]?.let { clickCounter ->
                Timber.i("Threshold %s and clicksCounter %s ", threshold, clickCounter)
                if (threshold != null && (clickCounter + 1) % threshold == 0 && !mIsAdvInterstitialLoading) {
                    mIsAdvInterstitialLoading = true
                    loadAdv(AdvManager.ADV_WEBVIEW_INTERSTITIAL_PREFIX)
                }

            }
        }
    }

    // The banner is built for the given type with the default suffix and the shared interstitial
    // listener. It is loaded only when the privacy handler reports consent; otherwise the
    // in-flight flag is cleared so that a later threshold can try again.
    private fun loadAdv(type: String) {
        DSApplication.settings.servicesConfigMap?.let {
            val advList = mAdvManager?.getBanner(it, type, mAdvManager.defaultSuffix, interstitialLoadListener)
            DSApplication.privacyHandler?.let {
                if (it.isPrivacyConsentGiven()) {
                    advList?.load()
                } else mIsAdvInterstitialLoading = false
            }
        }
    }

    // ROOT hides the share icon and CONTENT shows it; setPageMode picks CONTENT only for article
    // urls that have history.
    enum class Mode {
        ROOT, CONTENT
    }

    // This records which drawer is fully open; onDrawerOpened and onDrawerClosed keep it current.
    enum class SideMenuOpen {
        LEFT, RIGHT, NONE
    }

    // The AtomicReference is a mutable holder that StoreBottomBarButtonPosition receives while the
    // item's deep link is parsed; a null or untouched value means tab 0. The "{uuid}" placeholder
    // is replaced with the device id. Web tabs whose url must not stay in the web view open
    // item.params in a custom tab. Otherwise tracking parameters are added, the tab's history is
    // cleared and the tab is selected with the final url.
    override fun onDrawerListItemClicked(item: SideNavItem.ListItem) {
        val position = AtomicReference<Int?>(0)
        DSHDeepLinkManager.onDeepLinkParsed(item.deepLink, StoreBottomBarButtonPosition(position, this))
        val buttonPosition = position.get() ?: 0

        var finalUrl = item.params.replace("{uuid}", DSApplication.settings.deviceId)
        var openUrlInChromeCustomTab = false
        DSApplication.settings.configBottomMenu.getOrNull(buttonPosition)?.let {
            if (it.type == BOTTOM_BUTTON_TYPE_WEB && !DSApplication.settings.openInWebview(this, item.params)) {
                openUrlInChromeCustomTab = true
            }
        }

        if (openUrlInChromeCustomTab) {
            openChromeCustomTab(item.params)
        } else {
            DSApplication.statsHandler?.addTrackingParamsToUrl(finalUrl)?.let {
                finalUrl = it
            }
            mFragmentsContainer.clearHistoryIfWebview(buttonPosition)
            mBottomBarViewModel.setSelectedButton(buttonPosition, finalUrl)
        }
        mBinding.drawerLayout.closeDrawer(GravityCompat.START)
    }

    // Only headers without children act as links. Of these, only open-tab deep links are handled,
    // and they always clear the tab's web history.
    override fun onDrawerListHeaderItemClicked(item: SideNavItem.Header) {
        if (item.totChildren == 0) {
            DSHDeepLinkManager.onDeepLinkParsed(item.deepLink, { deeplink ->
                if (deeplink.action == AppDeepLinks.DEEP_LINK_ACTION_OPEN &&
                    deeplink.type == AppDeepLinks.DEEP_LINK_TYPE_TAB) {
                    openTab(deeplink, mutableMapOf(TAB_DEEPLINK_PARAM_CLEAR_HISTORY to true))
                }
            })
            mBinding.drawerLayout.closeDrawer(GravityCompat.START)
        }
    }

    // The clear-history flag defaults to false and the origin defaults to an empty string. Without
    // a name parameter, the position falls back to 0 through detectBottomBarButtonPosition. The
    // url parameter is decoded when present, and a null url is passed on unchanged.
    private fun openTab(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
        val clearHistory = params?.get(TAB_DEEPLINK_PARAM_CLEAR_HISTORY) as Boolean? ?: false
        val from = params?.get(TAB_DEEPLINK_PARAM_FROM) as String? ?: ""

        val button = if (deeplink.params[AppDeepLinks.DEEP_LINK_PARAM_NAME] != null) {
            getBottomBarButtonPosition(deeplink.params[AppDeepLinks.DEEP_LINK_PARAM_NAME] as String)
        } else {
            detectBottomBarButtonPosition(deeplink)
        }

        if (clearHistory) {
            mFragmentsContainer.clearHistoryIfWebview(button)
        }

        val url = deeplink.params[AppDeepLinks.DEEP_LINK_PARAM_URL]?.let {
            URLDecoder.decode(it as String, Charsets.UTF_8.name())
        }

        mBottomBarViewModel.setSelectedButton(button, url, from)

        mBinding.drawerLayout.closeDrawer(GravityCompat.START)
    }

    // The button's action goes through onDeepLinkReceived, so the pause rules apply to it. The
    // right drawer is closed afterwards, and the method always returns false.
    override fun onProfileButtonClicked(profileButton: ProfileButton): Boolean {
        DSHDeepLinkManager.onDeepLinkParsed(profileButton.action, { deeplink ->
            onDeepLinkReceived(deeplink)
        })
        if (mBinding.drawerLayout.isDrawerOpen(GravityCompat.END)) {
            mBinding.drawerLayout.closeDrawer(GravityCompat.END)
        }

        return false
    }

    // While paused, only hidden login or logout invokes, privacy-confirmed invokes and paywall
    // opens are dispatched. Every other link is dropped rather than queued. No extra params are
    // passed, so handlers see no FROM value.
    override fun onDeepLinkReceived(deeplink: DSHDeepLink) {
        // deep links handled even while the activity is paused
        val deeplinkWhenActivityNotStarted =
            (deeplink.action == AppDeepLinks.DEEP_LINK_ACTION_INVOKE &&
                    (deeplink.type == AppDeepLinks.DEEP_LINK_TYPE_LOGIN_HIDDEN_ACTION ||
                            deeplink.type == AppDeepLinks.DEEP_LINK_TYPE_LOGOUT_HIDDEN_ACTION ||
                            deeplink.type == AppDeepLinks.DEEP_LINK_TYPE_SET_PRIVACY_CONFIRMED)) ||
                    (deeplink.action == AppDeepLinks.DEEP_LINK_ACTION_OPEN && deeplink.type == AppDeepLinks.DEEP_LINK_TYPE_PAYWALL)

        Timber.i("Deeplink: mActivityPaused " + mActivityPaused + " skipCheckResumedActivity: " + deeplinkWhenActivityNotStarted)
        if (mActivityPaused && !deeplinkWhenActivityNotStarted) {
            return
        }

        Timber.i("Deeplink: DSHDeepLinkSwitch")
        DSHDeepLinkSwitch(MainActivityDeepLinkHandler()).switch(deeplink)
    }

    override fun onDeepLinkError(error: String) {
        Timber.e("Main activity received a deeplink error message %s", error)
    }

    override fun onAutoLoginEnded(login: Boolean) {
    }

    override fun onAutoLoginError(error: String) {
    }

    override fun onUserDataReceived(userData: HashMap<String, String>) {
    }

    // If the too-many-bind service variable exists, it is decoded and offered as a link button in
    // an error alert. Otherwise a plain alert shows the login error.
    override fun onLoginError(error: String) {
        DSApplication.settings.configVarsManager.getServiceVar(CONFIG_VAR_TOO_MANY_BIND_URL)?.let {
            val url = URLDecoder.decode(it, Charsets.UTF_8.name())
            showAlertError(getString(R.string.accesso), error, false, { urlDecoded -> tooManyBindCallback(urlDecoded, this)}, getString(R.string.click_here), url)
        } ?: run {
            showAlert(getString(R.string.accesso), error)
        }
    }

    // A deep link is sent as an in-app broadcast for the "handle_deeplink" receiver registered in
    // onCreate. Any other url opens in the external browser.
    fun tooManyBindCallback(url: String, ctx: Context) {
        if (DSHDeepLinkManager.isDeepLink(url)) {
            DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(ctx, url)
        } else {
            openExternalBrowser(url)
        }
    }

    override fun onUserLoginStatusChanged(logged: Boolean) {
    }

    // Unless the start intent has browser_from_push set to true, a subscription change runs the
    // hidden login action when the activity is not paused. In either case the activity then
    // finishes.
    override fun onUserSubscriptionStatusChanged(subscription: Int) {
        if (!intent.getBooleanExtra("browser_from_push", false)) {
            if (!mActivityPaused) {
                loadHiddenFragment(mHiddenFragmentFactory, mHiddenFragmentFactory?.getOnLoginHiddenAction())
            }
            finish()
        }
    }

    override fun onUserSubscriptionError(error: String) {
        Timber.e("Error getting user subscriptions")
    }

    // Purchases need a non-empty SSO transaction url. A "subscriptionid" parameter wins over
    // "oneshotid", and with neither nothing is launched. The shared
    // PurchaseActivity.startingPurchaseParams is set before the launch.
    private fun startPurchase(params: Map<String, Any>) {
        DSApplication.statsHandler?.trackAction("in_app_purchase", statsParamsMap(linkVal = params["wt_g"] as String? ?: ""))
        val ssoTransactionUrl = DSApplication.settings.configVarsManager.getServiceVar(
            CONFIG_VAR_SSO_TRANSACTION
        )
        var i: Intent? = null
        if (ssoTransactionUrl != "") {
            PurchaseActivity.startingPurchaseParams = params
            if (params.containsKey("subscriptionid")) {
                val subscriptionId: String = params["subscriptionid"] as String
                i = Intent(this, PurchaseActivity::class.java)
                i.putExtra("SUBSCRIPTION_ID_KEY", subscriptionId)
                i.putExtra("SSO_TRANSACTION_URL", ssoTransactionUrl)
            } else if (params.containsKey("oneshotid")) {
                val oneShotProductId: String = params["oneshotid"] as String
                i = Intent(this, PurchaseActivity::class.java)
                i.putExtra("ONE_SHOT_PRODUCT_ID_KEY", oneShotProductId)
                i.putExtra("SSO_TRANSACTION_URL", ssoTransactionUrl)
            }
            if (i != null) {
                getPurchaseResult.launch(i)
            }
        }
    }

    // This holds the parameters of the restore in progress; it is set when checking starts and
    // cleared when checking completes.
    private var lastCheckingParams: Map<String, Any>? = null

    // Null parameters are stored, but no check is started.
    private fun startCheckingPurchases(params: Map<String, Any>?) {
        lastCheckingParams = params
        params?.let {
            checkPurchases(params)
        }
    }

    // A successful restore shows a confirmation toast and then closes this activity.
    private fun checkingPurchasesCompleted() {
        lastCheckingParams = null
        Toast.makeText(this, resources.getString(R.string.checking_purchases_completed), Toast.LENGTH_LONG).show()

        finish()
    }

    // The check runs only with an SSO transaction url. An empty url is logged, and no activity is
    // started.
    private fun checkPurchases(params: Map<String, Any>) {
        val ssoTransactionUrl = DSApplication.settings.configVarsManager.getServiceVar(
            CONFIG_VAR_SSO_TRANSACTION
        )
        if (ssoTransactionUrl.isNotEmpty()) {
            val i = Intent(this, PurchaseActivity::class.java)
            i.putExtra("CHECK_ALL_PURCHASES_KEY", "true")
            i.putExtra("SSO_TRANSACTION_URL", ssoTransactionUrl)
            Timber.d("Deeplink - Start checking purchases (transaction url: " + ssoTransactionUrl)
            checkAllPurchaseResult.launch(i)
        } else {
            Timber.e("Deeplink - Transaction url is empty!")
        }
    }

    // On RESULT_OK, a listener that reloads the page is added and the user's subscriptions are
    // reloaded, which later fires the subscription callbacks. Any other result closes this
    // activity.
    val getPurchaseResult =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                Timber.i("PURCHASE RESULT RECEIVED")
                DSApplication.subscriptionHandler?.addSubscriptionEventsListener(ReloadPageOnSubscriptionUpdate(this))
                DSApplication.subscriptionHandler?.loadUserSubscriptions()
            } else {
                finish()
            }
        }

    // On RESULT_OK, the restore is completed and the activity finishes. Any other result only
    // shows the no-purchases toast.
    private val checkAllPurchaseResult =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                Timber.i("PURCHASE RESULT RECEIVED")
                checkingPurchasesCompleted()
            } else {
                Toast.makeText(
                    this,
                    resources.getString(R.string.no_purchases_recovered),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

    companion object {
        /**
         * These flags live in the companion, so code outside any instance can set them. onResume
         * reads and clears both.
         */
        var callHiddenLoginOnResume: Boolean = false
        var mustReloadTab: Boolean = false

        // intent parameters
        const val ON_START_DEEP_LINK = "deep_link"

        /**
         * These are the start-intent extras that onResume reads and removes after handling.
         */
        const val PUSH_NOTIFICATION_JSON = "push_notification_json"
        const val PUSH_NOTIFICATION_URL = "push_notification_url"
        const val COOKIE_TEST_VERSION = "cookietest"
        const val OPENING_URL = "opening_url"
        /**
         * These keys belong to the params map given to openTab and to the handler callbacks, not
         * to the deep link's own parameters.
         */
        const val TAB_DEEPLINK_PARAM_CLEAR_HISTORY = "CLEAR_HISTORY_IF_WEB_VIEW" // deeplinks
        const val TAB_DEEPLINK_PARAM_FROM = "FROM" // deeplinks

        const val PLAYSTORE_URL = "https://play.google.com/store/account/subscriptions?package="

        /**
         * This maps a bottom-tab position to the number of web-view url changes on that tab. Being
         * in the companion, it is shared by all instances in the process and is never reset here.
         */
        val urlClicksCounter = mutableMapOf<Int, Int>()
    }

    // This pairs a regular-expression pattern string with the bottom-bar position it selects.
    data class BottomButtonRule(val rule: String, val position: Int)

}
