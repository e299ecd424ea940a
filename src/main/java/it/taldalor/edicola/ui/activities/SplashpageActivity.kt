/*
 * Runs the startup screen: it clears session preferences, removes the audio notification and reads
 * any incoming deep link, where action "env" with type "Stage" switches the app to preview
 * settings. Two parallel tracks must both finish before the app moves on: the startup worker in
 * SplashpageViewModel must reach ENDED, and the hidden action in HiddenFragmentViewModel must
 * reach ENDED or ENDED_WITH_ERROR. Each track's observer calls checkStartConditions, so whichever
 * finishes last opens the next screen. onResume skips straight ahead when bootstrap is already
 * complete, shows a credentials dialog in preview mode with the VPN cookie enabled, or otherwise
 * starts both tracks.
 */
package it.taldalor.edicola.ui.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.google.gson.JsonObject
import it.taldalor.dshdeeplinkmanager.DSHDeepLink
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkException
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkManager
import it.taldalor.dshinapppurchase.CheckPurchases
import it.taldalor.dshinapppurchase.interfaces.ICheckPurchasesListener
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.common.hideSystemUI
import it.taldalor.edicola.common.isDeepLink
import it.taldalor.edicola.common.loadHiddenFragment
import it.taldalor.edicola.databinding.ActivitySplashpageBinding
import it.taldalor.edicola.ui.interfaces.HiddenFragmentFactoryInterface
import it.taldalor.edicola.utils.AppDeepLinks
import it.taldalor.edicola.utils.AudioNotificationManager
import it.taldalor.edicola.utils.PreferencesManager
import it.taldalor.edicola.utils.Settings
import it.taldalor.edicola.viewmodels.HiddenFragmentViewModel
import it.taldalor.edicola.viewmodels.SplashpageViewModel
import it.taldalor.utils.Utils
import timber.log.Timber

class SplashpageActivity : AppCompatActivity(), ICheckPurchasesListener {

    /**
     * Receives its dependencies through appComponent.inject in onCreate, which runs before any of
     * its methods are called.
     */
    val mViewModel: SplashpageViewModel by viewModels()
    private var mHiddenFragmentFactory: HiddenFragmentFactoryInterface? = null
    val mHiddenFragmentViewModel: HiddenFragmentViewModel by viewModels()

    /**
     * Set only by openMainActivity; it stops a second launch if both completion observers fire
     * after the conditions are already met.
     */
    private var mOpeningMainActivity: Boolean = false

    private val TEST_PUSH_NOTIFICATION: Boolean = false


    /**
     * Keeps the running purchase check so that the listener callbacks can detach from it and end
     * it.
     */
    var checkPurchases: CheckPurchases? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        PreferencesManager.resetSessionPreferences(this)
        AudioNotificationManager(this).removeNotification()

        (application as DSApplication).appComponent.inject(mViewModel)

        mHiddenFragmentFactory = DSApplication.hiddenFragmentFactory


        // Stays null when there is no URI or parsing fails; it is only used for the environment
        // switch below.
        var deepLink: DSHDeepLink? = null
        intent.data?.let {
            try {
                deepLink = DSHDeepLinkManager.parse(it.toString())
                // For a Stage environment link, preview mode is turned on, and the bootstrap flag
                // and the cached service config map are cleared.
                if (deepLink!!.action == "env" && deepLink!!.type == "Stage") {
                    DSApplication.settings.preview = true
                    DSApplication.bootstrapCompleted = false
                    DSApplication.settings.servicesConfigMap = null
                    Toast.makeText(this, "Sei in ambiente di Test!", Toast.LENGTH_LONG).show()
                }
            } catch (e: DSHDeepLinkException) {
                // A malformed link is only logged, and startup carries on as normal.
                Timber.e("Deeplink parsing error %s ", e.message)
            }
        }

        // disabilito la rotazione su device normali
        if (Utils.isNormalScreen(this)) {
            Utils.lockOrientationPortrait(this)
        }

        // The binding must exist before the observers are registered, because mWorkerObserver
        // reads the progress bar through it.
        mBinding = ActivitySplashpageBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        // reset cache
        mViewModel.resetCache()

        // observers
        mViewModel.status.observe(this, mWorkerObserver)
        mHiddenFragmentViewModel.doCreateHiddenFragment.observe(this) { mHiddenFragmentToStartObserver.onChanged(it!!) }
        mHiddenFragmentViewModel.hiddenActionStatus.observe(this, mHiddenActionObserver)
        mHiddenFragmentViewModel.loginErrorMessage.observe(this, mLoginErrorMessageObserver)

        // Called on every creation, separately from the start() calls made in onResume and in the
        // dialogs.
        mViewModel.updateIssues()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Immersive mode is applied again whenever focus returns, for example after an alert
        // closes.
        if (hasFocus)
            hideSystemUI(window)
    }

    override fun onResume() {
        super.onResume()

        DSApplication.statsHandler?.initTrackingOnResume()

        // Branches are checked in order. An already completed bootstrap wins, and the login branch
        // does not start the worker; its dialog button does that.
        when {
            mViewModel.checkBootstrapCompleted() -> {
                openMainActivity()
            }
            // loginDialogVisibile stops a second dialog from opening when onResume runs again
            // while the first is still showing.
            DSApplication.settings.preview && !loginDialogVisibile && DSApplication.settings.vpnCookieEnabled() -> showLoginDialog()
            else -> {
                mViewModel.start()
                mHiddenFragmentViewModel.checkHiddenFragmentToStart()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private lateinit var mBinding: ActivitySplashpageBinding

    private val mWorkerObserver = Observer<SplashpageViewModel.Status> { value: SplashpageViewModel.Status ->
        Timber.i("Worker status = %s", value)
        when (value) {
            SplashpageViewModel.Status.LOADING_SERVICES -> mBinding.splashProgressBar.visibility = View.VISIBLE
            // The purchase check starts here, but the next screen opens only if the hidden action
            // has also finished.
            SplashpageViewModel.Status.ENDED -> {
                checkPurchases()
                checkStartConditions()
            }
            // The retry button only restarts the worker; the hidden action status is left
            // unchanged.
            SplashpageViewModel.Status.ENDED_WITH_ERROR -> {
                mBinding.splashProgressBar.visibility = View.INVISIBLE
                val title = resources.getString(R.string.error_startup_thread_title)
                val message = resources.getString(R.string.error_startup_thread_message)
                showErrorAlert(title, message)
            }
            else -> {}
        }
    }

    private val mHiddenFragmentToStartObserver = Observer<Boolean> {
        if (it)
            loadHiddenFragment(mHiddenFragmentFactory, mHiddenFragmentFactory?.getOnLoginHiddenAction())
    }

    /**
     * A status that has not been posted yet is null, so it counts as not ended.
     */
    private fun hiddenFragmentEnded(): Boolean {
        return (mHiddenFragmentViewModel.hiddenActionStatus.value is HiddenFragmentViewModel.HiddenActionStatus.ENDED_WITH_ERROR)
                || (mHiddenFragmentViewModel.hiddenActionStatus.value is HiddenFragmentViewModel.HiddenActionStatus.ENDED)
    }

    /**
     * This is the second trigger for checkStartConditions, covering the case where the worker
     * finished first.
     */
    private val mHiddenActionObserver = Observer<HiddenFragmentViewModel.HiddenActionStatus> {
        if (
            (it is HiddenFragmentViewModel.HiddenActionStatus.ENDED_WITH_ERROR)
            || (it is HiddenFragmentViewModel.HiddenActionStatus.ENDED)
        ) {
            checkStartConditions()
        }
    }

    /**
     * An empty message is ignored. A non-empty one shows a dialog whose retry button marks the
     * hidden action as ended.
     */
    private val mLoginErrorMessageObserver = Observer<String> {
        if (it.isNotEmpty()) {
            showAutologinErrorAlert("Autologin error", it)
        }
    }

    /**
     * Example: the worker reaches ENDED while the hidden action is still running, so this returns.
     * When the hidden action later posts ENDED, its observer calls this again, both checks pass,
     * and the next screen opens.
     */
    private fun checkStartConditions() {
        // app open conditions
        if (mViewModel.status.value != SplashpageViewModel.Status.ENDED || !hiddenFragmentEnded())
            return

        if (mOpeningMainActivity)
            return

        mBinding.splashProgressBar.visibility = View.INVISIBLE

        openMainActivity()
    }

    private fun openMainActivity() {
        mOpeningMainActivity = true
        val onBoardingImages = (application as DSApplication).onBoardingImagesIds()
        // The onboarding screen opens only once and only when there are images to show. In that
        // case, push extras and the incoming URI are not passed on.
        if (!PreferencesManager.isOnBoardingTutorialShown(this) && onBoardingImages.isNotEmpty()) {
            startActivity(Intent(this, OnBoardingActivity::class.java))
            PreferencesManager.setOnBoardingTutorialShown(this, true)
        } else {
            val intent = Intent(this, MainActivity::class.java)
            if (TEST_PUSH_NOTIFICATION) {
                val pushJson = JsonObject()
                pushJson.addProperty("u", "dsh://open/link?url=https://news.example/politica/article-0001/?ref=app_push");
                val pushString = pushJson.toString()
                Timber.i("OPENING PUSH: $pushString")
                intent.putExtra("push_notification_json", pushString)
            } else {
                // A push JSON extra takes precedence over a push URL extra, and a missing value is
                // forwarded as an empty string.
                if (this.intent.hasExtra("push_notification_json")) {
                    Timber.i("PUSH - start intent has PUSH_NOTIFICATION_JSON")
                    val pushJson = this.intent.extras?.getString("push_notification_json") ?: ""
                    intent.putExtra("push_notification_json", pushJson)
                } else if (this.intent.hasExtra("push_notification_url")) {
                    Timber.i("PUSH - start intent has PUSH_NOTIFICATION_URL")
                    val pushUrl = this.intent.extras?.getString("push_notification_url") ?: ""
                    intent.putExtra("push_notification_url", pushUrl)
                }
            }
            // A URI that is already a deep link is passed on as it is; any other URI is wrapped
            // with createDeepLinkOpenLink first.
            if (this.intent.data != null) {
                intent.putExtra("opening_url",
                    if (DSHDeepLinkManager.isDeepLink(this.intent.data.toString())) this.intent.data.toString()
                    else AppDeepLinks.createDeepLinkOpenLink(this.intent.data.toString()))
            }
            this.startActivity(intent)
        }
        // The splash screen finishes in both branches, so going back does not return to it.
        finish()
    }

    private fun showErrorAlert(title: String, message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.retry) { _, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                mViewModel.start()
            }
        }
        builder.create().show()
    }

    private fun showAutologinErrorAlert(title: String, message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.retry) { _, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Posting ENDED("") lets mHiddenActionObserver call checkStartConditions, so the
                // autologin failure no longer blocks startup.
                mHiddenFragmentViewModel.hiddenActionStatus.postValue(HiddenFragmentViewModel.HiddenActionStatus.ENDED(""))
            }
        }
        builder.create().show()
    }

    private var loginDialogVisibile: Boolean = false

    private fun showLoginDialog() {
        loginDialogVisibile = true

        // The layout is inflated without a parent because the dialog attaches it through setView.
        val loginDialogView = layoutInflater.inflate(R.layout.login_dialog, null)

        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.login_dialog_title))
        builder.setMessage(getString(R.string.login_dialog_description))
        builder.setCancelable(false)
        builder.setView(loginDialogView)

        val usernameEdit = loginDialogView.findViewById<EditText>(R.id.login_edittext_username)!!
        val passwordEdit = loginDialogView.findViewById<EditText>(R.id.login_edittext_password)!!
        // The fields are pre-filled with the configured VPN cookie credentials. What the user
        // submits is saved separately, as the userDefined values.
        usernameEdit.setText(DSApplication.settings.vpnCookieUsername)
        passwordEdit.setText(DSApplication.settings.vpnCookiePassword)

        builder.setPositiveButton(getString(R.string.login_dialog_title)) { dialog, _ ->
            dialog.dismiss()
            loginDialogVisibile = false

            val username: String = usernameEdit.text.toString()
            val password: String = passwordEdit.text.toString()
            DSApplication.settings.userDefinedCookieUsername = username
            DSApplication.settings.userDefinedCookiePassword = password

            // The worker starts only after the dialog is confirmed; since the dialog cannot be
            // cancelled, startup waits here.
            mViewModel.start()

        }

        builder.create().show()
    }

    private fun checkPurchases() {
        val transactionId = DSApplication.settings.configVarsManager.getServiceVar(Settings.CONFIG_VAR_SSO_TRANSACTION)
        // An empty transaction id skips the check, and checkPurchases stays unset.
        if (!transactionId.equals("")) {
            val cp = CheckPurchases(transactionId, null, this@SplashpageActivity)
            cp.mCheckPurchasesListener = this@SplashpageActivity
            cp.startCheck()
            checkPurchases = cp
        }
    }

    /**
     * Both outcomes detach this activity as listener and end the check; the result itself is not
     * used here.
     */
    override fun onCheckCompleted() {
        checkPurchases?.mCheckPurchasesListener = null
        checkPurchases?.endCheck()
    }

    override fun onCheckFailed() {
        checkPurchases?.mCheckPurchasesListener = null
        checkPurchases?.endCheck()
    }
}
