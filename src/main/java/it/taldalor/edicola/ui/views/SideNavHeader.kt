/*
 * Side navigation header view that shows either the logged user's display name or a login prompt,
 * plus a subscribe or register button chosen from login and subscription state. Inflating the
 * layout in init wires each button to the login screen or to a deep link sent as a broadcast. When
 * attached to a window it pulls cached login, user data and subscription values from the
 * DSApplication handlers, then registers itself as a profile listener, and detaching removes it.
 * Listener callbacks store new state in mLogged and mSubscriptionType and redraw through
 * refreshTitle and refreshSubscriptionBlock.
 */
package it.taldalor.edicola.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import it.android.limes.R
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.ui.interfaces.ProfileEventsListenerInterface
import it.taldalor.edicola.ui.interfaces.SubscriptionEventsListenerInterface
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver
import it.taldalor.edicola.utils.AppDeepLinks
import it.taldalor.edicola.utils.CustomSettings

class SideNavHeader @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(ctx, attrs, defStyle), ProfileEventsListenerInterface, SubscriptionEventsListenerInterface {

    /**
     * Looked up in init right after inflation; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mLoggedUserTitle : TextView
    private lateinit var mLoginIntro : TextView
    private lateinit var mLoginButton : Button
    private lateinit var mSubscriptionInfoButton : TextView
    private lateinit var mSubscribeButton : TextView
    private lateinit var mRegisterButton : TextView

    /**
     * Last known login flag and subscription value; refreshSubscriptionBlock treats 0 as having no
     * subscription.
     */
    var mLogged = false
    var mSubscriptionType = 0
    var mUserData : HashMap<String, String> = HashMap()

    init {
        (ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.side_nav_header, this)
        mLoggedUserTitle = findViewById(R.id.side_nav_logged_user)
        mLoginIntro = findViewById(R.id.side_nav_login_intro)
        mLoginButton = findViewById(R.id.side_nav_login_title)

        mLoginButton.setOnClickListener {
            // With no profile handler the tap does nothing.
            DSApplication.profileHandler?.showLogin(ctx)
        }

        mSubscribeButton = findViewById(R.id.side_nav_subscribe_button)
        mSubscribeButton.setOnClickListener {
            // Opens the paywall through a deep link broadcast instead of starting a screen
            // directly.
            val link = AppDeepLinks.createDeepLinkOpenPaywall("source=APP_MENU&wt_g=APP_MENU.shopplus.menuapp.TERM.&tab=premium")
            DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(ctx, link)
        }

        mSubscriptionInfoButton = findViewById(R.id.side_nav_subscription_info_button)
        mSubscriptionInfoButton.setOnClickListener {
            val link = DSApplication.settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_AR_VANTAGGI_ABBONAMENTI_LINK)
            // An empty config value means no link is configured, so the tap is ignored.
            if (link != "") {
                val deeplink = AppDeepLinks.createDeepLinkOpenLink(link)
                DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(context, deeplink)
            }
        }

        mRegisterButton = findViewById(R.id.side_nav_register_button)
        mRegisterButton.setOnClickListener {
            DSApplication.profileHandler?.showLogin(ctx)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Login state is set first so the later redraws see it; each call falls back to false, an
        // empty map or 0 when its handler is null.
        onUserLoginStatusChanged(DSApplication.profileHandler?.isLogged() ?: false)
        onUserDataReceived(DSApplication.profileHandler?.cachedUserData() ?: HashMap())
        onUserSubscriptionStatusChanged(DSApplication.subscriptionHandler?.getCachedUserSubscriptions() ?: 0)
        // Only the profile listener is registered, and onDetachedFromWindow removes that same one.
        DSApplication.profileHandler?.addProfileEventsListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        DSApplication.profileHandler?.removeProfileEventsListener(this)
    }

    private fun refreshTitle() {
        val userName = DSApplication.profileHandler?.getDisplayName() ?: ""
        // The name is shown only when logged and it has non-blank text; logged with a name of "  "
        // still shows the login prompt.
        if (mLogged && userName.trim() != "") {
            mLoggedUserTitle.visibility = View.VISIBLE
            mLoginButton.visibility = View.GONE
            mLoginIntro.visibility = View.GONE
            mLoggedUserTitle.text = userName
        }
        else {
            mLoggedUserTitle.visibility = View.GONE
            mLoginButton.visibility = View.VISIBLE
            mLoginIntro.visibility = View.VISIBLE
        }
    }

    private fun showSubscribeButton() {
        mSubscribeButton.visibility = View.VISIBLE
        mRegisterButton.visibility = View.GONE
    }

    private fun hideButtons() {
        mSubscribeButton.visibility = View.GONE
        mRegisterButton.visibility = View.GONE
    }

    private fun showRegisterButton() {
        mSubscribeButton.visibility = View.GONE
        mRegisterButton.visibility = View.VISIBLE
    }

    /**
     * Logged with 0 shows subscribe, logged with nonzero hides both, not logged with 0 shows
     * subscribe, not logged with nonzero shows register.
     */
    private fun refreshSubscriptionBlock() {
        if (mLogged) {
            if (mSubscriptionType == 0) {
                showSubscribeButton()
            } else {
                hideButtons()
            }
        } else {
            if (mSubscriptionType == 0) {
                showSubscribeButton()
            } else {
                showRegisterButton()
            }
        }
    }

    override fun onLoginError(error: String) {
    }

    /**
     * On login, cached user data is replayed first, which already refreshes the title; the
     * refreshes below also cover logout.
     */
    override fun onUserLoginStatusChanged(logged: Boolean) {
        mLogged = logged
        if (logged) {
            DSApplication.profileHandler?.cachedUserData()?.let {
                onUserDataReceived(it)
            }
        }

        refreshTitle()
        refreshSubscriptionBlock()
    }

    override fun onAutoLoginEnded(logged: Boolean) {
    }

    override fun onAutoLoginError(error: String) {
    }

    override fun onUserSubscriptionError(error: String) {
    }

    override fun onUserDataReceived(userData: HashMap<String, String>) {
        mUserData = userData
        refreshTitle()
    }

    /**
     * Stores the value, then redraws both blocks; for example 0 shows the subscribe button
     * whatever the login state.
     */
    override fun onUserSubscriptionStatusChanged(subscription: Int) {
        mSubscriptionType = subscription
        refreshTitle()
        refreshSubscriptionBlock()
    }
}
