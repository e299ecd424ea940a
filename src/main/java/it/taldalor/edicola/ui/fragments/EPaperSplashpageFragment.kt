/*
 * Shows a splash screen that can display a logo banner ad while an activity-scoped view model runs
 * a splash timer. When the view is created, the fragment passes its arguments to the view model,
 * observes the view model's status to show or hide a progress bar, requests the banner and then
 * starts the timer. The banner reports back through the listener callbacks, which add the ad view,
 * mark it loaded in the view model and store the load time in seconds.
 */
package it.taldalor.edicola.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.adv.BannerAdvInterface
import it.taldalor.edicola.adv.BannerAdvLoadListenerInterface
import it.taldalor.edicola.databinding.FragmentEpaperSplashpageBinding
import it.taldalor.edicola.utils.AdvManager
import it.taldalor.edicola.utils.PreferencesManager
import it.taldalor.edicola.viewmodels.EPaperSplashpageViewModel
import timber.log.Timber

class EPaperSplashpageFragment: Fragment(), BannerAdvLoadListenerInterface {

    private var _binding: FragmentEpaperSplashpageBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so the same instance outlives this fragment's view and is shared
     * with the activity.
     */
    private val mViewModel: EPaperSplashpageViewModel by activityViewModels()
    private val mAdvManager: AdvManager?
            by lazy {
                // Resolved on first access, which happens in loadAdv during onViewCreated, when
                // the activity is attached.
                val appComponent = (requireActivity().application as DSApplication).appComponent
                appComponent.provideAdvManager()
            }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentEpaperSplashpageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding is why onAdLoaded must check _binding before touching views.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
    }

    private fun setUpViews() {
        mViewModel.startArguments = arguments
        // Tied to the view lifecycle, so no status reaches the observer after onDestroyView.
        mViewModel.status.observe(viewLifecycleOwner, mWorkerObserver)
        loadAdv()
        mViewModel.startSplashTimer()
    }

    private fun loadAdv() {
        // Without a services config map, no banner is requested at all.
        DSApplication.settings.servicesConfigMap?.let { scm ->

            val adv = mAdvManager?.let { advManager ->
                advManager.getBanner(scm, AdvManager.ADV_BANNER_LOGO_PREFIX,
                    advManager.defaultSuffix, this)
            }

            // the banner is loaded only once the user has given privacy consent
            val pHandler = DSApplication.privacyHandler
            if (pHandler != null && pHandler.isPrivacyConsentGiven()) {
                // adv is null when there is no manager or getBanner returned null, and then
                // nothing loads.
                adv?.load()
            }
        }
    }

    private val mWorkerObserver = Observer<EPaperSplashpageViewModel.Status> { status ->
        Timber.i("Epaper splashpage status  = %s", status)
        when (status) {
            is EPaperSplashpageViewModel.Status.LOADING_ADV -> binding.splashProgressBar.visibility = View.VISIBLE
            is EPaperSplashpageViewModel.Status.IDLE -> {}
            is EPaperSplashpageViewModel.Status.ENDED -> {
                try {
                    binding.splashProgressBar.visibility = View.GONE
                } catch (e: Exception) {
                    Timber.e("Binding as GONE")
                    e.printStackTrace()
                }
            }
        }
    }

    // get the ad and place in view
    override fun onAdLoaded(adv:BannerAdvInterface, view:View) {
        // An ad that arrives after the view is gone is dropped, and advLoaded stays unset.
        if (_binding == null) return
        mViewModel.advLoaded.value = true
        mViewModel.startLoadAdvShowingTime()
        binding.advContainer.addView(view)
        binding.advContainer.visibility = View.VISIBLE
        // Whole seconds since the epoch, for example 123456 ms becomes 123.
        val ts = (System.currentTimeMillis()/1000)
        PreferencesManager.setEpaperSplashpageAdvLoaded(requireContext(), ts)
    }

    override fun onAdFailed(adv:BannerAdvInterface, error:String){
        Timber.e("Ad logo failed "+error)
    }

    override fun onDataReceived(adv:BannerAdvInterface, data: Map<String, String>) {
        // Overwrites any custom data the manager held before.
        mAdvManager?.customData = data
    }
}
