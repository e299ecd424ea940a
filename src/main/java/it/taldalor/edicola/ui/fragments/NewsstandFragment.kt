/*
 * Shows a newsstand of issues in one of two layouts, a slider or a pager, chosen by the Mode
 * passed in the fragment arguments. The shared EPaperMainViewModel loads the newsstand; its status
 * observer sets a date title and installs the matching adapter. Tapping an issue goes through a
 * permission check, whose result comes back through CheckOpenIssueViewModel and opens the issue
 * when authorized. A banner ad is requested in onCreate and attached to the layout only if a view
 * still exists when it loads.
 */
package it.taldalor.edicola.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.adv.BannerAdvInterface
import it.taldalor.edicola.adv.BannerAdvLoadListenerInterface
import it.taldalor.edicola.common.checkIssuePermissions
import it.taldalor.edicola.common.openIssue
import it.taldalor.edicola.common.pagerPadding
import it.taldalor.edicola.databinding.FragmentNewsstandBinding
import it.taldalor.edicola.models.view.ViewEdition
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.edicola.models.view.ViewIssueAuth
import it.taldalor.edicola.models.view.ViewNewsstand
import it.taldalor.edicola.ui.adapters.IssueClickListener
import it.taldalor.edicola.ui.adapters.NewsstandPagerAdapter
import it.taldalor.edicola.ui.adapters.NewsstandSliderAdapter
import it.taldalor.edicola.utils.AdvManager
import it.taldalor.edicola.utils.Settings
import it.taldalor.edicola.viewmodels.CheckOpenIssueViewModel
import it.taldalor.edicola.viewmodels.EPaperMainViewModel
import it.taldalor.edicola.viewmodels.EPaperMainViewModel.NewsstandPagerStatus
import it.taldalor.utils.Utils
import timber.log.Timber
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class NewsstandFragment : Fragment(), IssueClickListener, BannerAdvLoadListenerInterface {

    companion object {
        const val ARGUMENT_KEY_MODE = "mode"
    }

    enum class Mode {SLIDER, PAGER}

    /**
     * Set in onCreate from the arguments and read by every layout branch afterwards, so it must be
     * assigned before the view is created.
     */
    lateinit var mMode: Mode

    /**
     * Resolved lazily on first use in loadAdv, which needs the fragment to be attached to an
     * activity.
     */
    private val mAdvManager: AdvManager? by lazy {
        (requireActivity().application as DSApplication).appComponent.provideAdvManager()
    }

    private val mEpaperMainViewModel: EPaperMainViewModel by activityViewModels()
    /**
     * Scoped to this fragment, while mEpaperMainViewModel is shared with the hosting activity.
     */
    private val mCheckOpenIssueViewModel: CheckOpenIssueViewModel by viewModels()
    private var _binding : FragmentNewsstandBinding? = null

    /**
     * A Success status sets the title from the first issue's date and installs an adapter only
     * when there are pages, so an empty Success leaves the previous adapter in place. An Error
     * status clears the title and installs an empty adapter. Any other status is ignored.
     */
    private val viewNewstandStatusObserver = Observer<NewsstandPagerStatus> {status ->
        if(status is NewsstandPagerStatus.Success) {
            val newsstand = status.result
            val todayDate = findTodayDateFromNewsstand(newsstand)
            val df = SimpleDateFormat("EEEE dd/MM/yyyy", Locale.ITALIAN)
            _binding?.let { binding ->
                binding.newsstandTitle.text = todayDate?.let { df.format(it) } ?: ""

                val pages = newsstand.pages
                if(pages.isNotEmpty()) {
                    when (mMode) {
                        Mode.SLIDER -> {
                            binding.newsstandSlider.adapter =
                                NewsstandSliderAdapter(context, pages)
                                    .apply { setClickListener(this@NewsstandFragment) }
                        }
                        Mode.PAGER -> {
                            binding.newsstandPager.adapter =
                                NewsstandPagerAdapter(context, pages)
                                    .apply { setClickListener(this@NewsstandFragment) }
                        }
                    }
                }
            }
        } else if(status is NewsstandPagerStatus.Error) {
            _binding?.let { binding ->
                binding.newsstandTitle.text = ""
                val emptyPages = emptyList<List<ViewEdition>>()
                when (mMode) {
                    Mode.SLIDER -> {
                        binding.newsstandSlider.adapter =
                            NewsstandSliderAdapter(context, emptyPages)
                                .apply { setClickListener(this@NewsstandFragment) }
                    }
                    Mode.PAGER -> {
                        binding.newsstandPager.adapter =
                            NewsstandPagerAdapter(context, emptyPages)
                                .apply { setClickListener(this@NewsstandFragment) }
                    }
                }
            }
        }
    }

    /**
     * Receives the outcome of checkIssuePermissions, started in onIssueClick, and opens the issue
     * only when it is authorized.
     */
    private val authIssueObserver = Observer<ViewIssueAuth> {
        if (it.authorized) {
            openIssue(it.issue, "edicola")
        } else {
            Timber.e("ERROR PERMISSIONS")
        }
    }

    /**
     * Valid only between onCreateView and onDestroyView. Callbacks that can run outside that
     * window use _binding instead.
     */
    private val mBinding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The caller must put a Mode under ARGUMENT_KEY_MODE, because a missing value fails this
        // non-null cast.
        mMode = (arguments?.getSerializable(ARGUMENT_KEY_MODE) as Mode)
        val appComponent = (requireActivity().application as DSApplication).appComponent
        // Dependencies are injected into both view models before any of their loads are triggered.
        appComponent.inject(mEpaperMainViewModel)
        appComponent.inject(mCheckOpenIssueViewModel)
        // Requested before the view exists. onAdLoaded handles the case where no binding is
        // available yet.
        loadAdv()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNewsstandBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        when (mMode) {
            Mode.SLIDER -> {
                mBinding.newsstandSlider.visibility = View.VISIBLE
                mBinding.newsstandPager.visibility = View.GONE
            }
            Mode.PAGER -> {
                mBinding.newsstandSlider.visibility = View.GONE
                mBinding.newsstandPager.visibility = View.VISIBLE
            }
        }

        mBinding.rowReload.setOnClickListener {
            mEpaperMainViewModel.doReloadCurrentMenu()
        }

        mCheckOpenIssueViewModel.getViewIssueAuth().observe(viewLifecycleOwner, authIssueObserver)

        // Posted so that the root has been laid out and its width and height are measured. The
        // runnable may run after the view is destroyed, hence the binding check.
        mBinding.root.post {
            if (_binding != null) {
                if(mMode === Mode.PAGER) {
                    val containerWidth = _binding?.root?.width ?: -1
                    val containerHeight = _binding?.root?.height ?: 0
                    // For example, a 1080×1600 px container gives a ratio of 0.675.
                    val containerRatio = containerWidth.toFloat() / containerHeight.toFloat()

                    // extra padding added on small devices when the ratio exceeds the threshold
                    var coverRatio = 0f
                    val isSmallDevice = context?.let { Utils.pixelsToDp(it, containerHeight) < Settings.SMALL_DEVICE_COVER_HEIGHT_THRESHOLD } ?: false
                    if(isSmallDevice)
                        coverRatio = 0.1f
                    // A width of -1 means the binding was gone, so the padding step is skipped.
                    if (containerWidth != -1) {
                        val padding: Double =
                            if (containerRatio < Settings.COVER_RATIO_THRESHOLD) {
                                pagerPadding(containerRatio)
                            } else {
                                val k: Double = pagerPadding(containerRatio)
                                k + coverRatio
                            }
                        val pageMargin = Settings.COVER_PAGER_MARGIN
                        // Padding is a fraction of the width applied to each side. For example,
                        // 0.2 on a 1080 px container gives 216 px left and right, leaving
                        // neighbouring covers partly visible.
                        mBinding.newsstandPager.setPadding((containerWidth * padding).toInt(), 0, (containerWidth * padding).toInt(), 0)
                        mBinding.newsstandPager.pageMargin = Utils.dpToPixels(requireContext(), pageMargin).toInt()
                    }
                }

                // The load is triggered only after the pager padding is set, so the first adapter
                // is created with its final geometry.
                mEpaperMainViewModel.loadNewsstandPager()

                // Bound to viewLifecycleOwner, so the observer detaches in onDestroyView and is
                // registered again for each new view.
                mEpaperMainViewModel.newsstandPagerStatus.observe(viewLifecycleOwner, viewNewstandStatusObserver)
            }
        }
    }

    /**
     * Flattens pages, then editions, then issues in order, and takes the dttm of the very first
     * issue. That value is parsed as yyyy-MM-dd and returned as epoch milliseconds. The result is
     * null when there are no issues, no date, or a date that does not parse.
     */
    private fun findTodayDateFromNewsstand(newsstand: ViewNewsstand): Long? {
        val pages = newsstand.pages
        val issuesList = ArrayList<ViewIssue>()
        for (item in pages) {
            val pageIssuesList = ArrayList<ViewIssue>()
            for (edition in item) {
                pageIssuesList.addAll(edition.issues)
            }
            issuesList.addAll(pageIssuesList)
        }
        val date = issuesList.getOrNull(0)?.dttm
        val df: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ITALIAN)
        var datetime: Long? = null
        try {
            if (date != null) {
                datetime = df.parse(date).time
            }
        } catch (e: ParseException) {
        }
        return datetime
    }

    /**
     * A null issue is ignored. Otherwise the permission result arrives later through
     * authIssueObserver.
     */
    override fun onIssueClick(view: View?, position: Int, issue: ViewIssue?) {
        Timber.i("OPEN ISSUE %s", issue)
        if (issue != null) {
            checkIssuePermissions(requireContext(), issue, mCheckOpenIssueViewModel, "edicola")
        }
    }

// ***************************************** ADV  *****************************************

    /**
     * Requests a banner adv load through AdvManager
     */
    private fun loadAdv() {
        // No banner is requested without a services config map or an AdvManager. The banner is
        // loaded only when privacy consent has been given and getBanner returned one.
        val configMap = DSApplication.settings.servicesConfigMap
        if (configMap != null) {
            mAdvManager?.let { advManager ->
                val adv = advManager.getBanner(configMap, AdvManager.ADV_EDICOLA_PREFIX, advManager.defaultSuffix, this)
                val privacyHandler = DSApplication.privacyHandler
                if (privacyHandler != null && privacyHandler.isPrivacyConsentGiven() && adv != null) {
                    adv.load()
                }
            }
        }
    }

    /**
     * Extra banner data is not used by this screen.
     */
    override fun onDataReceived(adv: BannerAdvInterface, data: Map<String, String>) {
    }

    override fun onAdLoaded(adv: BannerAdvInterface, view: View) {
        // If the view has already been destroyed, or not yet created, the loaded banner view is
        // not attached anywhere.
        _binding?.let { binding ->
            binding.advContainer.addView(view)
            binding.advContainer.visibility = View.VISIBLE
        }
        Timber.i("ADV  LOADED")
    }

    override fun onAdFailed(adv: BannerAdvInterface, error: String) {
        // A failed banner only logs the error, and the ad container keeps its layout visibility.
        Timber.e("ADV  FAILED to load %s", error)
    }

}
