package it.taldalor.edicola.utils

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import it.taldalor.edicola.CustomDSApplication
import it.taldalor.edicola.models.local.HiddenAction
import it.taldalor.edicola.ui.fragments.HiddenWebViewFragment
import it.taldalor.edicola.ui.interfaces.HiddenFragmentFactoryInterface

class HiddenFragmentFactory(
    private val profileHandler: GigyaProfileHandler,
    private val subscriptionHandler: CustomSubscriptionHandler,
    private val application: CustomDSApplication
) : HiddenFragmentFactoryInterface {

    val FRAGMENT_HIDDEN_SET_COOKIE_ACTION = "set_cookies"
    val FRAGMENT_HIDDEN_UNSET_COOKIE_ACTION = "unset_cookies"

    private fun getActionUrl(key: String): String? {
        return if (profileHandler.getHiddenWebviewUrls(key) == "") {
            null
        } else {
            profileHandler.replaceLoginPlaceHolders(profileHandler.getHiddenWebviewUrls(key))
        }
    }

    /**
     * return the onLogin action.
     * If SSO_SET_ALL_COOKIES_CUSTOM is set up and not empty, we use it.
     * If not than if SSO_SET_ALL_COOKIES is set up, we return it
     * else it is null
     */
    override fun getOnLoginHiddenAction(): HiddenAction? {
        var action = getActionUrl(CustomSettings.CONFIG_VAR_SSO_SET_ALL_COOKIES)

        getActionUrl(CustomSettings.CONFIG_VAR_SSO_SET_ALL_COOKIES_CUSTOM)?.let {
            if (it.isNotEmpty()) action = it
        }

        return if (action != null) HiddenAction(
            FRAGMENT_HIDDEN_SET_COOKIE_ACTION,
            action!!,
            application.getGigyaTimeout()
        ) else null

    }

    /**
     * return the onLogout action.
     */
    override fun getOnLogoutHiddenAction(): HiddenAction? {
        var action = getActionUrl(CustomSettings.CONFIG_VAR_SSO_UNSET_ALL_COOKIES)

        getActionUrl(CustomSettings.CONFIG_VAR_SSO_UNSET_ALL_COOKIES_CUSTOM)?.let {
            if (it.isNotEmpty()) action = it
        }

        return if (action != null) HiddenAction(
            FRAGMENT_HIDDEN_UNSET_COOKIE_ACTION,
            action!!,
            application.getGigyaTimeout()
        ) else null
    }

    override fun createHiddenFragment(action: HiddenAction): Fragment {
        return HiddenWebViewFragment().apply {
            arguments = bundleOf(
                HiddenWebViewFragment.ARGUMENT_KEY_ACTION to action.action,
                HiddenWebViewFragment.ARGUMENT_KEY_URL to action.url,
                HiddenWebViewFragment.ARGUMENT_KEY_TIMEOUT to action.timeout
            )
        }
    }


    /**
     * determine if we have to force an onLogin action on activity resume.
     * it must be called when we already know if user session is still valid or not
     */
    override fun mustCallLoginOnResume(): Boolean {
        return subscriptionHandler.lastAuthInfo?.is_subscriber == true || profileHandler.isLogged()
    }

}
