/*
 * Shows a profile screen with login and logout buttons, a username label and a list of profile
 * buttons, and keeps it in step with the application-wide profile and subscription handlers. When
 * the view is created, the fragment registers itself as a listener on both handlers and reads the
 * cached login, user-data and subscription state. It then builds the list adapter, after which
 * handler callbacks update visibility, label text and adapter flags. Clicks from the fixed buttons
 * and from the list are passed on to an optional outer listener set by the host.
 */
package it.taldalor.edicola.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.databinding.FragmentProfileBinding
import it.taldalor.edicola.models.view.ProfileButton
import it.taldalor.edicola.ui.adapters.ProfileDialogButtonsAdapter
import it.taldalor.edicola.ui.interfaces.ProfileButtonClickInterface
import it.taldalor.edicola.ui.interfaces.ProfileButtonsListenerInterface
import it.taldalor.edicola.ui.interfaces.ProfileEventsListenerInterface
import it.taldalor.edicola.ui.interfaces.SubscriptionEventsListenerInterface

import java.util.HashMap

class ProfileFragment: Fragment(), ProfileEventsListenerInterface, SubscriptionEventsListenerInterface, ProfileButtonClickInterface, ProfileButtonsListenerInterface {

	private var _binding: FragmentProfileBinding? = null

	/**
	 * Throws if read outside the onCreateView to onDestroyView window, so every callback that uses
	 * it must arrive while the view exists.
	 */
	private val mBinding get() = _binding!!

	private var mLogged = false
	private var mSubscriptionType = 0
	private var mOuterButtonClickListener: ProfileButtonClickInterface? = null

	private var mAdapter: ProfileDialogButtonsAdapter? = null


	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		_binding = FragmentProfileBinding.inflate(inflater, container, false)

		DSApplication.profileHandler?.let {
			it.addProfileEventsListener(this)
			it.addProfileButtonsEventsListener(this)
			it.updateProfileButtonsList()
		}


		// Login state is pulled from the handler instead of waiting for an event, so a fragment
		// created after login still shows the right buttons.
		mLogged = DSApplication.profileHandler?.isLogged() ?: false
		onUserLoginStatusChanged(mLogged)
		if (mLogged) {
			val userData: HashMap<String, String> = DSApplication.profileHandler?.cachedUserData() ?: HashMap()
			onUserDataReceived(userData)
		}


		DSApplication.subscriptionHandler?.addSubscriptionEventsListener(this)

		mSubscriptionType = DSApplication.subscriptionHandler?.getCachedUserSubscriptions() ?: 0

		// On first creation mAdapter is still null here, so the subscription type reaches the list
		// through the adapter constructor in setupView instead.
		mAdapter?.let {
			it.setSubscribed(mSubscriptionType)
		}


		return mBinding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setupView()
	}

	override fun onDestroyView() {
		super.onDestroyView()

		// All three registrations are removed before the binding is nulled, so later handler
		// events cannot reach mBinding and throw.
		DSApplication.profileHandler?.removeProfileEventsListener(this)

		DSApplication.subscriptionHandler?.removeSubscriptionEventsListener(this)

		DSApplication.profileHandler?.removeProfileButtonsEventsListener(this)

		_binding = null
	}

	private fun setupView() {

		setupClickListeners()

		val buttons = DSApplication.profileHandler?.profileButtons ?: emptyList()
		// The adapter is created only after the binding exists, using whatever login and
		// subscription state was read in onCreateView.
		mAdapter = ProfileDialogButtonsAdapter(buttons, mLogged, mSubscriptionType).apply {
			setOnButtonClickListener(this@ProfileFragment)
		}
		mBinding.buttonsList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
		mBinding.buttonsList.adapter = mAdapter
	}

	private fun setupClickListeners() {
		mBinding.buttonLogin.setOnClickListener {
			this.onButtonClick(it)
		}

		mBinding.buttonLogout.setOnClickListener {
			this.onButtonClick(it)
		}
	}

	private fun onButtonClick(v: View) {
		when (v.id) {
			R.id.button_login -> {
				DSApplication.profileHandler?.showLogin(requireContext())
				// A ProfileButton is built on the spot with fixed identifiers so the outer
				// listener handles login the same way as list buttons; its return value is
				// ignored.
				mOuterButtonClickListener?.onProfileButtonClicked(ProfileButton("Login", "login", 0, 0))
			}
			R.id.button_logout -> {
				DSApplication.profileHandler?.logout()
				mOuterButtonClickListener?.onProfileButtonClicked(ProfileButton("Logout", "logout", 0, 0))
			}
		}
	}


	fun setOnButtonClickedListener(onButtonClickedListener: ProfileButtonClickInterface?) {
		mOuterButtonClickListener = onButtonClickedListener
	}

	override fun onUserLoginStatusChanged(logged: Boolean) {
		mLogged = logged

		if (logged) {
			mBinding.buttonLogin.visibility = View.GONE
			mBinding.buttonLogout.visibility = View.VISIBLE
			mBinding.usernameLabel.visibility = View.VISIBLE
			DSApplication.profileHandler?.cachedUserData()?.let {
				onUserDataReceived(it)
			}
		} else {
			mBinding.buttonLogin.visibility = View.VISIBLE
			mBinding.buttonLogout.visibility = View.GONE
			mBinding.usernameLabel.visibility = View.GONE
		}

		mAdapter?.setLogged(logged)
	}

	override fun onUserDataReceived(userData: HashMap<String, String>) {
		// The userData map is not read; the label text comes from the handler's display name, and
		// the safe call on _binding means a call after onDestroyView does nothing.
		_binding?.usernameLabel?.text = DSApplication.profileHandler?.getDisplayName() ?: ""
	}

	override fun onUserSubscriptionStatusChanged(subscription: Int) {
		mSubscriptionType = subscription

		mAdapter?.setSubscribed(subscription)
	}

	override fun onAutoLoginEnded(login: Boolean) {
		// Not used
	}

	override fun onAutoLoginError(error: String) {
		// Not used
	}

	override fun onLoginError(error: String) {
		// Not used
	}

	override fun onUserSubscriptionError(error: String) {
		// Not used
	}

	override fun onProfileButtonClicked(button: ProfileButton): Boolean {
		// Returns false when no outer listener has been set, so the click is reported as
		// unhandled.
		return mOuterButtonClickListener?.onProfileButtonClicked(button) ?: false
	}

	override fun onProfileButtonsUpdated(data: List<ProfileButton>) {
		// A fresh adapter is built from the new list with the current login and subscription
		// flags. Attaching it is posted with runOnUiThread, and if the activity is null the
		// adapter is stored but never attached.
		mAdapter = ProfileDialogButtonsAdapter(data, mLogged, mSubscriptionType).apply {
			setOnButtonClickListener(this@ProfileFragment)
		}
		activity?.runOnUiThread {
			mBinding.buttonsList.adapter = mAdapter
		}
	}

}
