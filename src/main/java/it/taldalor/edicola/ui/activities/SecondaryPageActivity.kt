/*
 * Hosts a secondary page whose content fragment is picked from the launching intent, and acts on
 * deep links, login changes and subscription changes while it is open. onCreate builds the
 * fragment from the intent extras and registers the activity as a profile and subscription
 * listener. It also registers a non-exported broadcast receiver that hands deep links back to
 * onDeepLinkReceived. onDestroy undoes all three registrations. Deep links go through the inner
 * handler to paywall, login, purchase, restore and external-browser actions, and purchase flows
 * report back through the two activity-result launchers.
 */
package it.taldalor.edicola.ui.activities

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf

import it.taldalor.dshdeeplinkmanager.DSHDeepLink
import it.taldalor.dshinapppurchase.PurchaseActivity
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.common.loadHiddenFragment
import it.taldalor.edicola.common.deeplinkParamsToPaywallUrl
import it.taldalor.edicola.common.openChromeCustomTab
import it.taldalor.edicola.common.openMainWebView
import it.taldalor.edicola.databinding.ActivitySecondaryPageBinding
import it.taldalor.edicola.models.local.statsParamsMap
import it.taldalor.edicola.ui.fragments.InfoFragment
import it.taldalor.edicola.ui.fragments.MemoryManagerFragment
import it.taldalor.edicola.ui.fragments.WebViewFragment
import it.taldalor.edicola.ui.interfaces.DeepLinkReceivedInterface
import it.taldalor.edicola.ui.interfaces.HiddenFragmentFactoryInterface
import it.taldalor.edicola.ui.interfaces.ProfileEventsListenerInterface
import it.taldalor.edicola.ui.interfaces.SubscriptionEventsListenerInterface
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver
import it.taldalor.edicola.utils.AppDeepLinks
import it.taldalor.edicola.utils.AudioNotificationManager
import it.taldalor.edicola.utils.DSHDeepLinkHandler
import it.taldalor.edicola.utils.DSHDeepLinkSwitch
import it.taldalor.edicola.utils.Settings
import it.taldalor.edicola.viewmodels.WebViewViewModel
import it.taldalor.utils.Utils

import java.net.URLDecoder

import timber.log.Timber

/**
 * SecondaryPageActivity hosts a secondary page (not the main WebView).
 * The content is chosen by the content_fragment extra:
 * - webview (url extra is the first page)
 * - memory
 * - info
 */
class SecondaryPageActivity : AppCompatActivity(),
  DeepLinkReceivedInterface,
  ProfileEventsListenerInterface,
  SubscriptionEventsListenerInterface {

  /**
   * Set true in onPause and false in onResume. onDeepLinkReceived drops deep links while it is
   * true, except store restore links. onUserSubscriptionStatusChanged skips the hidden fragment
   * load while it is true.
   */
  private var mActivityPaused: Boolean = false
  private lateinit var mBinding: ActivitySecondaryPageBinding
  /**
   * Copied from DSApplication in onCreate and may be null. It is passed together with its own
   * login hidden action to loadHiddenFragment in both openLogin and
   * onUserSubscriptionStatusChanged.
   */
  private var mHiddenFragmentFactory: HiddenFragmentFactoryInterface? = null
  private val mWebViewViewModel: WebViewViewModel by viewModels()
  /**
   * Assigned in onCreate and unregistered in onDestroy, so onDestroy depends on onCreate having
   * reached the assignment.
   */
  private lateinit var dbr: BroadcastReceiver

  /**
   * Fragments loaded in this activity
   */
  companion object {
    const val INNER_FRAGMENT_TAG = "inner_fragment"
    const val ARGUMENT_CONTENT_FRAGMENT = "content_fragment"
    const val WEBVIEW_FRAGMENT = "webview"
    const val MEMORY_FRAGMENT = "memory"
    const val INFO_FRAGMENT = "info"
    const val ARGUMENT_KEY_URL = "url"
    const val ARGUMENT_KEY_BROWSER_REGEXP_DISABLED = "browser_regexp_disabled"
    const val ARGUMENT_KEY_BROWSER_FROM_PUSH = "browser_from_push"
    const val PARAM_ONE_SHOT_ID = "oneshotid"
    const val PARAM_SUBSCRIPTION_ID = "subscriptionid"
  }
  /**
   * Stays empty unless content_fragment matches one of the three names. When a url extra is
   * present, "_" and the url are appended, so "webview" with url "a" gives "webview_a".
   */
  var instanceType = ""
  /**
   * Declared as a property initializer so it is registered before the activity starts, which the
   * Activity Result API requires. A successful purchase reloads the user's subscriptions; any
   * other result closes this page.
   */
  val getPurchaseResult = registerForActivityResult(StartActivityForResult()) {
    if (it.resultCode == RESULT_OK) {
      Timber.i("PURCHASE RESULT RECEIVED")
      DSApplication.subscriptionHandler?.loadUserSubscriptions()
    } else {
      finish()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    mHiddenFragmentFactory = DSApplication.hiddenFragmentFactory

    if (Utils.isNormalScreen(this)) {
      Utils.lockOrientationPortrait(this)
    }

    mBinding = ActivitySecondaryPageBinding.inflate(layoutInflater)
    setContentView(mBinding.root)

    val fragmentManager = supportFragmentManager

    // When there are no extras or the content_fragment value is unknown, no fragment is added and
    // only the layout with its app bar is shown.
    intent?.extras?.let { args ->
      args.getString(ARGUMENT_CONTENT_FRAGMENT)?.let { fragmentType ->
        val fragment = when (fragmentType) {
          MEMORY_FRAGMENT -> {
            instanceType = MEMORY_FRAGMENT
            MemoryManagerFragment()
          }
          INFO_FRAGMENT -> {
            instanceType = INFO_FRAGMENT
            InfoFragment()
          }
          WEBVIEW_FRAGMENT -> {
            instanceType = WEBVIEW_FRAGMENT
            WebViewFragment()
          }
          else -> { null }
        }

        // The url extra replaces the fragment's arguments with a new bundle that holds only that
        // url.
        fragment?.let { nFragment ->
          intent?.extras?.getString(ARGUMENT_KEY_URL)?.let { url ->
            nFragment.arguments = bundleOf(
              WebViewFragment.ARGUMENT_KEY_URL to url
            )
            instanceType += "_$url"
          }
          // getBoolean returns false when the key is missing, so this block always runs. The flag
          // is only stored when the url step above created an arguments bundle; otherwise
          // arguments is null and apply is skipped.
          intent?.extras?.getBoolean(ARGUMENT_KEY_BROWSER_REGEXP_DISABLED)?.let { b ->
            nFragment.arguments?.apply {
              putBoolean(ARGUMENT_KEY_BROWSER_REGEXP_DISABLED, b)
            }
          }

          // The transaction is added to the back stack, but onBackPressed finishes the activity
          // instead of popping it.
          fragmentManager.beginTransaction().replace(
            R.id.secondary_page_content_fragment,
            nFragment,
            INNER_FRAGMENT_TAG
          ).addToBackStack(null).commit()
        }
      }
    }

    // These listeners are removed again in onDestroy, so the handlers hold no reference to this
    // activity after it is destroyed.
    DSApplication.profileHandler?.addProfileEventsListener(this)
    DSApplication.subscriptionHandler?.addSubscriptionEventsListener(this)

    // Only broadcasts with the "handle_deeplink" action reach the receiver, and the receiver is
    // not exported. API 33 and above use the platform overload with the flag; older versions go
    // through ContextCompat.
    dbr = DeepLinkBroadcastReceiver(this)
    val filter = IntentFilter("handle_deeplink")
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(dbr, filter, RECEIVER_NOT_EXPORTED)
    } else {
      ContextCompat.registerReceiver(this, dbr, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    mBinding.appBarSecondaryPage.iconBack.setOnClickListener {
      finish()
    }
    // Sets the audio manager on the shared view model so that fragments using WebViewViewModel can
    // reach it.
    mWebViewViewModel.audioNotificationManager = AudioNotificationManager(this)
  }

  override fun onDestroy() {
    super.onDestroy()
    unregisterReceiver(dbr)
    DSApplication.profileHandler?.removeProfileEventsListener(this)
    DSApplication.subscriptionHandler?.removeSubscriptionEventsListener(this)
  }

  override fun onResume() {
    super.onResume()

    mActivityPaused = false
  }

  override fun onPause() {
    super.onPause()

    mActivityPaused = true
  }

  /**
   * Closes the whole page in one step, even when the fragment transaction is still on the back
   * stack.
   */
  override fun onBackPressed() {
    finish()
  }

  /**
   * On success, checkingPurchasesCompleted shows a toast and finishes the activity. On failure,
   * only a toast is shown and the activity stays open.
   */
  private val checkAllPurchaseResult = registerForActivityResult(StartActivityForResult()) {
    if (it.resultCode == RESULT_OK) {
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

  /**
   * The value is compared with the string "true", so only that string triggers the reload; a
   * Boolean true does not.
   */
  private fun refreshPayments(params: Map<String, Any>) {
    if (params["success"] == "true") {
      DSApplication.subscriptionHandler?.loadUserSubscriptions()
    }
  }

  /**
   * A logged-in user gets the hidden login action fragment; otherwise the profile handler shows
   * its login UI from this activity.
   */
  private fun openLogin() {
    if (DSApplication.profileHandler?.isLogged() == true) {
      loadHiddenFragment(
        mHiddenFragmentFactory,
        mHiddenFragmentFactory?.getOnLoginHiddenAction()
      )
    } else {
      DSApplication.profileHandler?.showLogin(this)
    }
  }

  private fun reloadCurrentWebViewPage() {
    // Relay the request to any component listening
    mWebViewViewModel.requestReloadCurrentPage()
  }

  /**
   * When the built paywall url is empty, nothing is tracked and nothing is opened.
   */
  private fun openPaywall(params: Map<String, Any>) {
    deeplinkParamsToPaywallUrl(params).apply {
      if (isNotEmpty()) {
        DSApplication.statsHandler?.trackAction(
          "apertura_paywall",
          statsParamsMap()
        )

        this@SecondaryPageActivity.openMainWebView(this, true)
      }
    }
  }

  /**
   * Each accepted deep link is dispatched through a fresh switch and handler to the matching
   * callback of SecondaryActivityDeepLinkHandler.
   */
  override fun onDeepLinkReceived(deeplink: DSHDeepLink) {
    // Store restore deeplinks are handled even while the activity is paused
    var skipCheckResumedActivity = false
    if (deeplink.action == AppDeepLinks.DEEP_LINK_ACTION_STORE &&
      deeplink.type == AppDeepLinks.DEEP_LINK_TYPE_RESTORE){
        skipCheckResumedActivity = true
      }

    Timber.i("Deeplink (secondary): mActivityPaused $mActivityPaused skipCheckResumedActivity: $skipCheckResumedActivity")

    if (mActivityPaused && !skipCheckResumedActivity) { return }

    Timber.i("Deeplink (secondary): DSHDeepLinkSwitch")
    DSHDeepLinkSwitch(SecondaryActivityDeepLinkHandler()).switch(deeplink)
  }

  override fun onDeepLinkError(error: String) {
    Timber.e("Deeplink (secondary): $error")
  }

  override fun onUserLoginStatusChanged(logged: Boolean) {
    Timber.w("LOGIN - Login status: $logged")
  }

  override fun onUserDataReceived(userData: HashMap<String, String>) {
    Timber.i("LOGIN - User data received, reload page...")
    reloadCurrentWebViewPage()
  }

  override fun onLoginError(error: String) {
    Timber.e("LOGIN - Login error: $error")
  }

  override fun onAutoLoginEnded(login: Boolean) {
    Timber.i("LOGIN - Autologin finished: $login")
  }

  override fun onAutoLoginError(error: String) {
    Timber.e("LOGIN - Autologin error: $error")
  }

  /**
   * A missing wt_g parameter is tracked as an empty string. Tracking happens before any check on
   * the config or the parameters.
   */
  private fun startPurchase(params: Map<String, Any>) {
    // track purchase
    DSApplication.statsHandler?.trackAction(
      "in_app_purchase",
      statsParamsMap(pWtIn = params["wt_g"] as String? ?: "")
    )

    val ssoTransactionUrl =
      DSApplication.settings.configVarsManager.getServiceVar(Settings.CONFIG_VAR_SSO_TRANSACTION)
    // When no transaction url is configured, nothing is launched.
    if (ssoTransactionUrl.isNotEmpty()) {
      var purchaseIntent: Intent? = null

      // The full params map is left on PurchaseActivity before its intent is launched.
      PurchaseActivity.startingPurchaseParams = params
      // When both ids are present, the subscription id wins. When neither is present,
      // purchaseIntent stays null and nothing is launched.
      if (params.containsKey(PARAM_SUBSCRIPTION_ID)) {
        // ABBONAMENTO
        purchaseIntent = Intent(this, PurchaseActivity::class.java)
        purchaseIntent.putExtra(
          "SUBSCRIPTION_ID_KEY",
          params[PARAM_SUBSCRIPTION_ID] as String
        )
        purchaseIntent.putExtra("SSO_TRANSACTION_URL", ssoTransactionUrl)
      } else if (params.containsKey(PARAM_ONE_SHOT_ID)) {
        // ACQUISTO SINGOLO
        purchaseIntent = Intent(this, PurchaseActivity::class.java)
        purchaseIntent.putExtra(
          "ONE_SHOT_PRODUCT_ID_KEY",
          params[PARAM_ONE_SHOT_ID] as String
        )
        purchaseIntent.putExtra("SSO_TRANSACTION_URL", ssoTransactionUrl)
      }

      purchaseIntent?.apply {
        getPurchaseResult.launch(this)
      }
    }
  }

  // Parameters of the last restore request, cleared when checking completes
  private var lastCheckingParams: Map<String, Any>? = null

  /**
   * The params are stored even when null. A null map launches nothing and leaves
   * lastCheckingParams null.
   */
  private fun startCheckingPurchases(params: Map<String, Any>?) {
    lastCheckingParams = params

    params?.let {
      checkPurchases(it)
    }
  }

  /**
   * Clears the stored restore params, reports completion and closes the page.
   */
  private fun checkingPurchasesCompleted() {
    lastCheckingParams = null

    Toast.makeText(
      this,
      resources.getString(R.string.checking_purchases_completed),
      Toast.LENGTH_LONG
    ).show()
    finish()
  }

  /**
   * The intent is built only from the check-all flag and the configured transaction url; no value
   * from params is put into it.
   */
  private fun checkPurchases(params: Map<String, Any>) {
    val ssoTransactionUrl =
      DSApplication.settings.configVarsManager.getServiceVar(Settings.CONFIG_VAR_SSO_TRANSACTION)
    if (ssoTransactionUrl.isNotEmpty()) {
      val purchaseIntent = Intent(this, PurchaseActivity::class.java)
      purchaseIntent.putExtra("CHECK_ALL_PURCHASES_KEY", "true")
      purchaseIntent.putExtra("SSO_TRANSACTION_URL", ssoTransactionUrl)

      Timber.d("Deeplink - Start checking purchases (transaction url: $ssoTransactionUrl")

      checkAllPurchaseResult.launch(
        purchaseIntent
      )
    } else {
      Timber.e("Deeplink - Transaction url is empty!")
    }
  }

  /**
   * When the page was opened from a push, nothing happens and it stays open. Otherwise it finishes
   * even while paused, and only the hidden fragment load depends on being resumed.
   */
  override fun onUserSubscriptionStatusChanged(subscription: Int) {
    // Unless opened from a push, reload the hidden fragment (when resumed) and close
    if (!intent!!.getBooleanExtra(ARGUMENT_KEY_BROWSER_FROM_PUSH, false)) {
      if (!mActivityPaused) {
        loadHiddenFragment(
          mHiddenFragmentFactory,
          mHiddenFragmentFactory?.getOnLoginHiddenAction()
        )
      }

      finish()
    }
  }

  /**
   * Any error while loading subscriptions closes the page.
   */
  override fun onUserSubscriptionError(error: String) {
    Timber.e("Error getting user subscriptions")
    finish()
  }

  /**
   * Each override casts the deep link's params to a non-null value map and calls the matching
   * method of the outer activity. Actions it does not override fall back to DSHDeepLinkHandler.
   */
  inner class SecondaryActivityDeepLinkHandler : DSHDeepLinkHandler() {
    override fun onClosePaywall(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
      refreshPayments(deeplink.params as Map<String, Any>)
    }

    override fun onClose(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
      finish()
    }

    override fun onOpenLogin(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
      openLogin()
    }

    override fun onOpenPaywall(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
      openPaywall(deeplink.params as Map<String, Any>)
    }

    override fun onStoreBuy(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
      startPurchase(deeplink.params as Map<String, Any>)
    }

    override fun onStoreRestore(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
      startCheckingPurchases(deeplink.params as Map<String, Any>)
    }

    override fun onInvokeOpenExternalBrowser(deeplink: DSHDeepLink, params: Map<String, Any?>?) {
      // When the url parameter is missing, nothing is opened.
      val url = deeplink.params[AppDeepLinks.DEEP_LINK_PARAM_URL]
      url?.let {
        // The url param is decoded before opening it
        openChromeCustomTab(URLDecoder.decode(it as String, "UTF-8"))
      }
    }
  }
}
