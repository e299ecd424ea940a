/*
 * Shows a full-screen profile dialog with login and logout buttons, the user's name and a list of
 * profile buttons. When the view is created, the fragment registers with the shared profile
 * handler and reads the cached login state, user data and subscription type. It also records an
 * open event. onViewCreated then builds the button adapter from those values. Later login changes
 * switch which views are visible and are passed to the adapter. A click on a profile button goes
 * first to an optional outer listener, and the dialog closes unless that listener consumes the
 * click.
 */
package it.taldalor.edicola.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.databinding.FragmentProfileDialogBinding
import it.taldalor.edicola.models.local.statsParamsMap
import it.taldalor.edicola.models.view.ProfileButton
import it.taldalor.edicola.ui.adapters.ProfileDialogButtonsAdapter
import it.taldalor.edicola.ui.interfaces.ProfileButtonClickInterface
import it.taldalor.edicola.ui.interfaces.ProfileEventsListenerInterface
import it.taldalor.edicola.ui.interfaces.SubscriptionEventsListenerInterface
import it.taldalor.edicola.utils.ProfileHandler
import java.util.HashMap

class ProfileDialogFragment : DialogFragment(),
    ProfileEventsListenerInterface,
    SubscriptionEventsListenerInterface,
    ProfileButtonClickInterface {

    private var _binding: FragmentProfileDialogBinding? = null
    /**
     * Throws if read outside the window between onCreateView and onDestroyView, when _binding is
     * null.
     */
    private val mBinding get() = _binding!!

    /**
     * Created in setupView, so the earlier ?. calls on it, such as setLogged during onCreateView,
     * do nothing. The adapter gets the login state through its constructor instead.
     */
    private var mAdapter: ProfileDialogButtonsAdapter? = null

    private var mLogged: Boolean = false
    /**
     * Falls back to 0 when no subscription handler exists. It is read once and passed to the
     * adapter when the adapter is built.
     */
    private var mSubscriptionType: Int = 0

    private var mOuterButtonClickListener: ProfileButtonClickInterface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.ProfileDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentProfileDialogBinding.inflate(inflater, container, false)

        DSApplication.profileHandler?.addProfileEventsListener(this)
        mLogged = DSApplication.profileHandler?.isLogged() ?: false
        // Sets the initial button visibility. When the user is logged in, this call already fills
        // the name from cached data, and the next lines fill it again.
        onUserLoginStatusChanged(mLogged)
        if (mLogged) {
            onUserDataReceived(DSApplication.profileHandler?.cachedUserData() ?: HashMap())
        }

        // Must be read before onViewCreated runs setupView, which passes it to the adapter.
        mSubscriptionType = DSApplication.subscriptionHandler?.getCachedUserSubscriptions() ?: 0

        DSApplication.statsHandler?.trackAction(
            "apertura_profilo",
            statsParamsMap()
        )

        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Unregistering here stops later login callbacks from reaching onUserLoginStatusChanged,
        // which would throw through mBinding once the binding is null.
        DSApplication.profileHandler?.removeProfileEventsListener(this)
        _binding = null
    }

    override fun onStart() {
        super.onStart()

        // Runs in onStart because the dialog window exists by then. Setting MATCH_PARENT on both
        // sides makes the dialog fill the screen.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    private fun setupView() {
        mBinding.closeIcon.setOnClickListener {
            dialog?.dismiss()
        }

        setupClickListeners()

        mAdapter = ProfileDialogButtonsAdapter(
            DSApplication.profileHandler?.profileButtons ?: listOf(),
            mLogged,
            mSubscriptionType
        )
        mAdapter?.setOnButtonClickListener(this)

        mBinding.buttonsList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mBinding.buttonsList.adapter = mAdapter
    }

    private fun setupClickListeners() {
        mBinding.buttonLogin.setOnClickListener { onButtonClick(it) }
        mBinding.buttonLogout.setOnClickListener { onButtonClick(it) }
    }

    /**
     * Picks the action by view id and closes the dialog after both login and logout. Any other id
     * is ignored.
     */
    private fun onButtonClick(view: View) {
        when (view.id) {
            R.id.button_login -> {
                DSApplication.profileHandler?.showLogin(requireContext())
                dialog?.dismiss()
            }
            R.id.button_logout -> {
                DSApplication.profileHandler?.logout()
                dialog?.dismiss()
            }
        }
    }

    /**
     * Passing null removes the outer listener. Clicks then just close the dialog.
     */
    fun setOnButtonClickedListener(onButtonClickedListener: ProfileButtonClickInterface?) {
        mOuterButtonClickListener = onButtonClickedListener
    }

    override fun onUserLoginStatusChanged(logged: Boolean) {
        mLogged = logged

        if (mLogged) {
            mBinding.buttonLogin.visibility = View.GONE
            mBinding.buttonLogout.visibility = View.VISIBLE
            mBinding.usernameLabel.visibility = View.VISIBLE

            DSApplication.profileHandler?.cachedUserData()?.let { onUserDataReceived(it) }
        } else {
            mBinding.buttonLogin.visibility = View.VISIBLE
            mBinding.buttonLogout.visibility = View.GONE
            mBinding.usernameLabel.visibility = View.GONE
        }

        mAdapter?.setLogged(mLogged)
    }

    /**
     * Uses _binding?.let so data that arrives after the view is gone is dropped. For first name
     * "Anna" and last name "Rossi", the label reads "Anna Rossi".
     */
    override fun onUserDataReceived(userData: HashMap<String, String>) {
        _binding?.let {
            it.usernameLabel.text = "${userData[ProfileHandler.USER_DATA_FIRST_NAME]} ${userData[ProfileHandler.USER_DATA_LAST_NAME]}"
        }
    }

    override fun onUserSubscriptionStatusChanged(subscription: Int) {
        mAdapter?.setSubscribed(subscription)
    }

    /**
     * When the outer listener returns true, the method returns true and the dialog stays open.
     * When it returns false or no listener is set, the dialog closes and the method returns false.
     */
    override fun onProfileButtonClicked(button: ProfileButton): Boolean {
        mOuterButtonClickListener?.let {
            if (it.onProfileButtonClicked(button)) {
                return true
            }
        }

        dialog?.dismiss()
        return false
    }

    companion object {
        const val TAG = "ProfileDialogFragment"

        fun newInstance() = ProfileDialogFragment()
    }

    /**
     * The auto-login and error callbacks below have no effect in this dialog.
     */
    override fun onAutoLoginEnded(login: Boolean) {
        //Do nothing
    }

    override fun onAutoLoginError(error: String) {
        //Do nothing
    }

    override fun onLoginError(error: String) {
        //Do nothing
    }

    override fun onUserSubscriptionError(error: String) {
        //Do nothing
    }

}
