/*
 * Shows the issues of one newspaper edition, either as supplements in a slider or pager or as a
 * grid of earlier issues, and opens an issue once a permission check authorizes it. onCreate reads
 * the arguments that pick mode and type. onViewCreated sets which containers are visible, then
 * after layout sizes the pager, injects the view models, requests the edition archive and attaches
 * the observer for the type. Each observer sorts the matching edition's issues by descending issue
 * value and installs a new adapter. A click runs checkIssuePermissions, and the auth LiveData
 * observed in onViewCreated calls openIssue when the result is authorized.
 */
package it.taldalor.edicola.ui.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.common.openIssue
import it.taldalor.edicola.common.checkIssuePermissions
import it.taldalor.edicola.common.pagerPadding
import it.taldalor.edicola.databinding.FragmentEditionIssuesBinding
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.edicola.models.view.ViewIssueAuth
import it.taldalor.edicola.ui.adapters.IssueClickListener
import it.taldalor.edicola.ui.adapters.IssuesGridAdapter
import it.taldalor.edicola.ui.adapters.IssuesPagerAdapter
import it.taldalor.edicola.ui.adapters.IssuesSliderAdapter
import it.taldalor.edicola.utils.Settings
import it.taldalor.edicola.viewmodels.CheckOpenIssueViewModel
import it.taldalor.edicola.viewmodels.EPaperMainViewModel
import it.taldalor.edicola.viewmodels.EditionIssuesViewModel
import it.taldalor.utils.Utils
import timber.log.Timber

class EditionIssuesFragment : Fragment(), IssueClickListener {
    companion object {
        /**
         * Argument keys that the creator of this fragment must fill; mode and type are read as
         * Serializable enums, newspaper and edition as strings.
         */
        const val ARGUMENT_KEY_MODE       = "mode"
        const val ARGUMENT_KEY_NEWSPAPER  = "newspaper"
        const val ARGUMENT_KEY_EDITION    = "edition"
        const val ARGUMENT_KEY_TYPE       = "type"
    }

    /**
     * Chooses the widget for attachments: SLIDER shows issuesSlider, PAGER shows issuesPager and
     * also gets padding computed from the root's aspect ratio.
     */
    enum class Mode { SLIDER, PAGER }
    /**
     * Chooses the layout, the archive observer and the stats label: ATTACHMENTS uses slider or
     * pager plus a back row, NON_ATTACHMENTS uses the grid.
     */
    enum class Type { ATTACHMENTS, NON_ATTACHMENTS }

    private var _binding: FragmentEditionIssuesBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws, so
     * posted and observer code must run while the view exists.
     */
    private val mBinding get() = _binding!!

    /**
     * Captured once in onCreate and used only to pick the grid column count.
     */
    private var mOrientation = Configuration.ORIENTATION_PORTRAIT

    private lateinit var mMode: Mode
    private lateinit var mNewspaper: String
    private lateinit var mEdition: String
    private lateinit var mType: Type

    private val mViewModel: EditionIssuesViewModel by viewModels()
    private val mEpaperMainViewModel: EPaperMainViewModel by activityViewModels()
    private val mCheckOpenIssueViewModel: CheckOpenIssueViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Mode and type are required: a missing argument casts null to a non-null enum and throws,
        // while newspaper and edition fall back to an empty string.
        mMode       = arguments?.getSerializable(ARGUMENT_KEY_MODE) as Mode
        mNewspaper  = arguments?.getString(ARGUMENT_KEY_NEWSPAPER) ?: ""
        mEdition   = arguments?.getString(ARGUMENT_KEY_EDITION) ?: ""
        mType       = arguments?.getSerializable(ARGUMENT_KEY_TYPE) as Type
        mOrientation = resources.configuration.orientation

        (requireActivity()
            .application as DSApplication)
            .appComponent
            .inject(mEpaperMainViewModel)
        Timber.i("after init")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEditionIssuesBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // set visibility of views
        when (mType) {
            Type.ATTACHMENTS -> {
                mBinding.gridContainer.visibility = View.GONE
                mBinding.rowBack.visibility = View.VISIBLE

                when (mMode) {
                    Mode.SLIDER -> {
                        mBinding.issuesSlider.visibility = View.VISIBLE
                        mBinding.issuesPager.visibility = View.GONE
                    }
                    Mode.PAGER -> {
                        mBinding.issuesSlider.visibility = View.GONE
                        mBinding.issuesPager.visibility = View.VISIBLE
                    }
                }
            }
            Type.NON_ATTACHMENTS -> {
                mBinding.gridContainer.visibility = View.VISIBLE
                mBinding.issuesPager.visibility = View.GONE
                mBinding.issuesSlider.visibility = View.GONE
                mBinding.rowBack.visibility = View.GONE
            }
        }

        // Registered before any click can happen, so an authorization result started by
        // onIssueClick reaches authIssueObserver while the view is alive.
        val viewIssueAuth = mCheckOpenIssueViewModel.getViewIssueAuth()
        viewIssueAuth.observe(viewLifecycleOwner, authIssueObserver)

        // Deferred until after layout so the root has a measured width and height; injection and
        // the archive request also wait here, so the view models are used only after being
        // injected.
        mBinding.root.post {
            if (mMode == Mode.PAGER) {
                // Width over height, for example 1080 by 1920 gives 0.5625; with no binding the
                // width falls back to -1, and the check below then skips the padding.
                val ratio = (_binding?.root?.width ?: -1).toFloat() / (_binding?.root?.height ?: 0).toFloat()
                var forceSlightlySmaller = 0f
                // if the cover height is below the small-device threshold, force the cover to be slightly smaller
                if (context != null && Utils.pixelsToDp(requireContext(), _binding?.root?.height ?: 0) < Settings.SMALL_DEVICE_COVER_HEIGHT_THRESHOLD) forceSlightlySmaller = 0.1f
                if ((_binding?.root?.width ?: -1) != -1) {
                    // Below COVER_RATIO_THRESHOLD only pagerPadding is used; at or above it the
                    // small-device extra of 0.1 is added, so with a root width of 1080 a share of
                    // 0.2 gives 216 pixels on each side.
                    val paddingPercentage = if (ratio < Settings.COVER_RATIO_THRESHOLD) pagerPadding(ratio)
                    else pagerPadding(ratio) + forceSlightlySmaller
                    val paddingMargin = Settings.COVER_PAGER_MARGIN
                    val padding: Int = ((_binding?.root?.width ?: -1) * paddingPercentage).toInt()
                    
                    mBinding.issuesPager.setPadding(padding, 0, padding, 0)
                    // The configured margin is in dp and is converted to pixels for the pager.
                    mBinding.issuesPager.pageMargin = Utils.dpToPixels(requireContext(), paddingMargin).toInt()
                }
            }

            (requireActivity().application as DSApplication).appComponent.inject(mViewModel)
            (requireActivity().application as DSApplication).appComponent.inject(mCheckOpenIssueViewModel)

            // The result arrives through viewEditionArchiveResult, and the observer attached right
            // after depends on the type.
            mViewModel.refreshArchiveWithEditionIssues(mNewspaper, mEdition)
            when (mType) {
                Type.ATTACHMENTS -> mViewModel.viewEditionArchiveResult.observe(viewLifecycleOwner, attachmentsResultObserver)
                Type.NON_ATTACHMENTS -> mViewModel.viewEditionArchiveResult.observe(viewLifecycleOwner, nonAttachmentsResultObserver)
            }

            // The back row is visible only for ATTACHMENTS; it asks the activity-scoped view model
            // to reload the current menu.
            mBinding.rowBack.setOnClickListener {
                mEpaperMainViewModel.doReloadCurrentMenu()
            }
        }
    }

    /**
     * Picks the entry matching both newspaper and edition; a Success with an empty list or an
     * Error shows noItemsFound, and any other result hides it.
     */
    private var attachmentsResultObserver = Observer<EditionIssuesViewModel.EditionArchiveResult> { result ->
        if (result is EditionIssuesViewModel.EditionArchiveResult.Success) {
            if (result.result.isNotEmpty()) {
                val editionArchiveView = result.result.firstOrNull { it.newspaper == mNewspaper && it.edition == mEdition }
                // When no entry matches, the title is set to null and the existing adapter and
                // noItemsFound state stay as they were.
                mBinding.pagerEditionName.text = editionArchiveView?.editionDescription

                // Sorted with the largest issue value first before being handed to the adapter.
                val items = editionArchiveView?.issues?.sortedByDescending { it.issue }

                items?.let {
                    if (items.isNotEmpty())
                        mBinding.noItemsFound.visibility = View.GONE
                    else
                        mBinding.noItemsFound.visibility = View.VISIBLE

                    // A new adapter is built on every emission, with this fragment as click
                    // listener.
                    when (mMode) {
                        Mode.SLIDER -> {
                            val adapterIssues = IssuesSliderAdapter(requireContext(), items)
                            adapterIssues.setClickListener(this)
                            mBinding.issuesSlider.adapter = adapterIssues
                        }
                        Mode.PAGER -> {
                            val adapterIssues = IssuesPagerAdapter(requireContext(), items)
                            adapterIssues.setClickListener(this)
                            mBinding.issuesPager.adapter = adapterIssues
                        }
                    }
                }
            } else {
                mBinding.noItemsFound.visibility = View.VISIBLE
            }
        }
        else if (result is EditionIssuesViewModel.EditionArchiveResult.Error) mBinding.noItemsFound.visibility = View.VISIBLE
        else mBinding.noItemsFound.visibility = View.GONE
    }

    /**
     * Unlike the attachments observer, this one matches on edition alone, so the first entry with
     * that edition is used whatever its newspaper.
     */
    private var nonAttachmentsResultObserver = Observer<EditionIssuesViewModel.EditionArchiveResult> { result ->
        if (result is EditionIssuesViewModel.EditionArchiveResult.Success) {
            if (result.result.isNotEmpty()) {
                var editionArchiveView = result.result.firstOrNull { it.edition == mEdition }

                editionArchiveView?.let {
                    val items = it.issues.sortedByDescending { it.issue }
                    // Screens that are not normal get 4 columns in landscape and 3 in portrait;
                    // normal screens always get 2.
                    var columns = if (!Utils.isNormalScreen(requireContext())) if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) 4  else 3 else 2
                    if (items.isNotEmpty())
                        mBinding.noItemsFound.visibility = View.GONE
                    else
                        mBinding.noItemsFound.visibility = View.VISIBLE

                    val adapterArchiveHorizontal = GridLayoutManager(requireContext(), columns)
                    mBinding.gridContainer.layoutManager = adapterArchiveHorizontal
                    // A fresh layout manager and adapter replace the grid's previous ones on every
                    // emission.
                    mBinding.gridContainer.adapter = IssuesGridAdapter(requireContext(), items, false).apply { setClickListener(this@EditionIssuesFragment) }
                }
            } else {
                mBinding.noItemsFound.visibility = View.VISIBLE
            }
        }
        else if (result is EditionIssuesViewModel.EditionArchiveResult.Error) mBinding.noItemsFound.visibility = View.VISIBLE
        else mBinding.noItemsFound.visibility = View.GONE
    }

    /**
     * Null issues are ignored; the check reports its result through mCheckOpenIssueViewModel,
     * which authIssueObserver handles.
     */
    override fun onIssueClick(view: View?, position: Int, issue: ViewIssue?) {
        issue?.let { checkIssuePermissions(requireContext(), it, mCheckOpenIssueViewModel, statsFrom()) }
    }

    /**
     * When the issue is authorized it is opened with the same stats label; otherwise the refusal
     * is only logged.
     */
    private val authIssueObserver = Observer<ViewIssueAuth> { result ->
        if (result.authorized) {
            openIssue(result.issue, statsFrom())
        } else {
            Timber.e("ERROR PERMISSIONS")
        }
    }

    /**
     * Source label passed to the permission check and to openIssue, chosen only by type.
     */
    private fun statsFrom() = if (mType == Type.ATTACHMENTS) "supplementi" else "edizioni-precedenti"
}
