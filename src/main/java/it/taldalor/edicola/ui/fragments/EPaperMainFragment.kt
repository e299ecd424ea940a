/*
 * Hosts a sliding section menu and swaps one child fragment in the inner content container to
 * match the chosen section. The selected menu index lives in the activity-scoped view model, and
 * its observer routes each section type to an open method. Newsstand and favorites replace the
 * inner content directly. Archive, attachments and downloaded issues first ask the view model to
 * load editions; the response observers then open a single edition or show a selector, whose
 * choice returns through a fragment result. The view model's innerFragmentTag records the section
 * on screen, so an open method can skip a section that is already showing.
 */
package it.taldalor.edicola.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.databinding.FragmentEpaperMainBinding
import it.taldalor.edicola.models.local.statsParamsMap
import it.taldalor.edicola.models.view.CompactViewEdition
import it.taldalor.edicola.viewmodels.EPaperMainViewModel
import it.taldalor.utils.Utils
import java.io.Serializable

class EPaperMainFragment : Fragment() {

    private var _binding: FragmentEpaperMainBinding? = null
    /**
     * Scoped to the activity, so innerFragmentTag, the selected index and the last loaded
     * responses outlive this fragment's view and the fragment itself.
     */
    private val mViewModel: EPaperMainViewModel by activityViewModels()
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val mBinding get() = _binding!!

    /**
     * An empty string means no section was requested; it is cleared after first use so a recreated
     * view does not force the same section again.
     */
    private var mStartSection = ""
    /**
     * Read once through consumeFromPush, so only the first tracked page after opening carries the
     * push reference.
     */
    private var mFromPushTrackRef = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Dependency injection
        (requireActivity().application as DSApplication).appComponent.inject(mViewModel)

        mStartSection = arguments?.getString(ARGUMENT_KEY_SECTION) ?: ""
        mFromPushTrackRef = arguments?.getString(ARGUMENT_KEY_FROM_PUSH) ?: ""

        // The selector child posts its choice under this key. The result is ignored unless
        // newspaper, edition and from are all present; the chosen edition is shown first, then the
        // selector found by its tag is removed.
        childFragmentManager.setFragmentResultListener("SELECTION_RESULT", this) { _, bundle ->
            val newspaper = bundle.getString("newspaperCode")
            val edition = bundle.getString("editionCode")
            val from = bundle.getString("from")
            if(newspaper != null && edition != null && from != null) {
                showFragmentWithEditionByType(newspaper, edition, from)
                val fragment = childFragmentManager.findFragmentByTag(EDITIONS_SELECTOR_TAG) as CompactViewEditionsSelectorFragment
                childFragmentManager.beginTransaction().remove(fragment).commit()
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentEpaperMainBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references with the view; sliderMenuSelectedItemObserver checks for null
        // here before touching the views.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpViews()

    }

    private fun setUpViews() {
        // Menu
        mBinding.sliderMenu.setMOnClickListener(onMenuItemClick)
        // The index later passed to sliderMenuSelectedItemObserver refers to this same
        // configEpaperMenu list, so both must stay in step.
        mBinding.sliderMenu.setMenuItems(DSApplication.settings.configEpaperMenu)

        if(mStartSection != "") {
            // Set synchronously before the observers are attached; LiveData hands its latest value
            // to an observer once it becomes active, so the requested section opens on first
            // display.
            mViewModel.sliderMenuSelectedItem.value = mBinding.sliderMenu.getSectionPosition(mStartSection)
            mStartSection = ""
        }

        // Observers are bound to the view lifecycle. When the view is recreated, each one receives
        // the latest value held by the shared view model again.
        mViewModel.loadArchiveResponse.observe(viewLifecycleOwner, showArchvieResponseObserver)
        mViewModel.loadAttachmentsResponse.observe(viewLifecycleOwner, showAttachmentsResponseObserver)
        mViewModel.loadDownloadedIssuesResponse.observe(viewLifecycleOwner, showDownloadedIssuesStatusObserver)
        mViewModel.sliderMenuSelectedItem.observe(viewLifecycleOwner, sliderMenuSelectedItemObserver)
        mViewModel.reloadCurrentMenu.observe(viewLifecycleOwner, reloadCurrentMenuObserver)


    }

    /**
     * The clicked view's tag must hold the Int menu position. Clearing innerFragmentTag lets the
     * open methods' guards pass, so tapping the current section reloads it. postValue delivers on
     * the main thread later, not right away.
     */
    private val onMenuItemClick = View.OnClickListener {
        mViewModel.innerFragmentTag = ""
        mViewModel.sliderMenuSelectedItem.postValue(it.tag as Int)
    }

    /**
     * Returns early if the view is already gone. A menu type matching no section constant opens
     * nothing, but the item is still marked selected.
     */
    private val sliderMenuSelectedItemObserver = Observer<Int> { index ->
        if(_binding == null) { return@Observer }

        mBinding.sliderMenu.setItemSelected(index)
        when(DSApplication.settings.configEpaperMenu[index].type) {
            EPAPER_SECTION_NEWSSTAND -> { openNewsstand() }
            EPAPER_SECTION_ARCHIVE -> { openArchive() }
            EPAPER_SECTION_FAVORITES -> { openFavorites() }
            EPAPER_SECTION_ATTACHMENTS -> { openAttachments() }
            EPAPER_SECTION_DOWNLOADED_ISSUES -> { openDownloadedIssues() }
        }
    }
    private val reloadCurrentMenuObserver = Observer<Int> {
    }
    /**
     * Acts only on Success with clickedValue set. Exactly one edition opens EditionIssuesFragment
     * directly. Any other count, e.g. three editions or none, goes to the selector instead.
     */
    private val showArchvieResponseObserver = Observer<EPaperMainViewModel.ShowArchiveStatus> { showArchiveStatus ->
        when (showArchiveStatus) {
            is EPaperMainViewModel.ShowArchiveStatus.Success -> {
                if(showArchiveStatus.clickedValue) {
                    if(showArchiveStatus.editionsValue.size == 1) {
                        showFragmentWithEditionByType(
                            showArchiveStatus.editionsValue.first().newspaper,
                            showArchiveStatus.editionsValue.first().edition,
                            EPAPER_SECTION_ARCHIVE
                        )

                    } else {
                        showEditionSelector(EPAPER_SECTION_ARCHIVE, showArchiveStatus.editionsValue)
                    }
                }
            }
            is EPaperMainViewModel.ShowArchiveStatus.Loading -> {}
            is EPaperMainViewModel.ShowArchiveStatus.Idle -> {}
            is EPaperMainViewModel.ShowArchiveStatus.Error -> {}
        }
    }
    /**
     * Unlike archive, attachments always pass through the selector, even when only one edition is
     * returned.
     */
    private val showAttachmentsResponseObserver = Observer<EPaperMainViewModel.ShowAttachmentsStatus> { showArchiveStatus ->
        when (showArchiveStatus) {
            is EPaperMainViewModel.ShowAttachmentsStatus.Success -> {
                if(showArchiveStatus.clickedValue) {
                    showEditionSelector(EPAPER_SECTION_ATTACHMENTS, showArchiveStatus.editionsValue)
                }
            }
            is EPaperMainViewModel.ShowAttachmentsStatus.Loading -> {}
            is EPaperMainViewModel.ShowAttachmentsStatus.Idle -> {}
            is EPaperMainViewModel.ShowAttachmentsStatus.Error -> {}
        }
    }
    /**
     * Same rule as the archive observer, but a single edition opens DownloadedIssuesFragment.
     */
    private val showDownloadedIssuesStatusObserver = Observer<EPaperMainViewModel.ShowDownloadedIssuesStatus> { showArchiveStatus ->
        when (showArchiveStatus) {
            is EPaperMainViewModel.ShowDownloadedIssuesStatus.Success -> {
                if(showArchiveStatus.clickedValue) {
                    if(showArchiveStatus.editionsValue.size == 1) {
                        showFragmentWithEditionByType(
                            showArchiveStatus.editionsValue.first().newspaper,
                            showArchiveStatus.editionsValue.first().edition,
                            EPAPER_SECTION_DOWNLOADED_ISSUES
                        )

                    } else {
                        showEditionSelector(EPAPER_SECTION_DOWNLOADED_ISSUES, showArchiveStatus.editionsValue)
                    }
                }
            }
            is EPaperMainViewModel.ShowDownloadedIssuesStatus.Loading -> {}
            is EPaperMainViewModel.ShowDownloadedIssuesStatus.Idle -> {}
            is EPaperMainViewModel.ShowDownloadedIssuesStatus.Error -> {}
        }
    }

    /**
     * Read-and-clear: if the reference is "abc", the first call returns "abc" and every later call
     * returns "".
     */
    private fun consumeFromPush(): String {
        val pushTrackRef = mFromPushTrackRef
        mFromPushTrackRef = ""
        return pushTrackRef
    }

    /**
     * No innerFragmentTag guard here, so the newsstand is tracked and rebuilt every time this
     * section is selected.
     */
    private fun openNewsstand() {

        DSApplication.statsHandler?.trackPage(
            "apertura_edicola",
            statsParamsMap(
                requestedSource = "edicola",
                fromPush = consumeFromPush(),
            )
        )

        mViewModel.innerFragmentTag = EPAPER_SECTION_NEWSSTAND
        val fragment = NewsstandFragment().apply {
            // The mode is chosen from the orientation when the fragment is built: landscape uses
            // SLIDER, otherwise PAGER.
            arguments = bundleOf("mode" to if(Utils.isLandscape(this@EPaperMainFragment.requireContext())) NewsstandFragment.Mode.SLIDER else NewsstandFragment.Mode.PAGER)
        }
        childFragmentManager.beginTransaction()
            .replace(R.id.inner_content_fragment, fragment, mViewModel.innerFragmentTag)
            .commit()
    }
    private fun openAttachments() {
        // innerFragmentTag is not set here; it changes only when showFragmentWithEditionByType
        // opens an edition, after the load result arrives.
        if(mViewModel.innerFragmentTag != EPAPER_SECTION_ATTACHMENTS) {

            DSApplication.statsHandler?.trackPage(
                "apertura_allegati",
                statsParamsMap(
                    fromPush = consumeFromPush(),
                )
            )

            mViewModel.loadAttachmentsEditions()
        }
    }
    private fun openArchive() {
        if(mViewModel.innerFragmentTag != EPAPER_SECTION_ARCHIVE) {

            DSApplication.statsHandler?.trackPage(
                "apertura_arretrati",
                statsParamsMap(
                    fromPush = consumeFromPush(),
                )
            )

            mViewModel.loadArchiveEditions()
        }
    }
    private fun openDownloadedIssues() {
        if(mViewModel.innerFragmentTag != EPAPER_SECTION_DOWNLOADED_ISSUES) {

            DSApplication.statsHandler?.trackPage(
                "apertura_archivio",
                statsParamsMap(
                    fromPush = consumeFromPush(),
                )
            )

            mViewModel.loadDownloadedIssuesEditions()
        }
    }
    private fun openFavorites() {
        // The tag is assigned before replace because the same value is used as the child
        // fragment's tag.
        if(mViewModel.innerFragmentTag != EPAPER_SECTION_FAVORITES) {

            DSApplication.statsHandler?.trackPage(
                "apertura_preferiti",
                statsParamsMap(
                    fromPush = consumeFromPush(),
                )
            )

            mViewModel.innerFragmentTag = EPAPER_SECTION_FAVORITES
            childFragmentManager.beginTransaction()
                .replace(R.id.inner_content_fragment, FavoriteArticlesFragment(), mViewModel.innerFragmentTag)
                .commit()
        }
    }

    private fun showEditionSelector(type: String, editions: List<CompactViewEdition>) {
        // Skipped when this fragment is not attached, since the child fragment manager cannot be
        // used then.
        if(!isAdded) { return }
        childFragmentManager.beginTransaction().apply {
            // The four animations are enter, exit, pop-enter and pop-exit, so the selector slides
            // down in and slides back up when popped.
            setCustomAnimations(R.anim.enter_from_up, R.anim.fade_out, R.anim.fade_in, R.anim.exit_to_up)
            replace(
                R.id.inner_content_fragment,
                CompactViewEditionsSelectorFragment().apply {
                    arguments = bundleOf(
                        "editions" to editions as Serializable,
                        "from" to type
                    )
                }, EDITIONS_SELECTOR_TAG
            )
            // Adding to the back stack lets Back undo the selector and restore the previous inner
            // content.
            addToBackStack(null)
            commit()
        }
    }

    /**
     * Stores the choice in the view model before building arguments, and the arguments are read
     * back from those fields. A type other than archive, attachments or downloaded issues only
     * updates this state.
     */
    private fun showFragmentWithEditionByType(newspaper: String, edition: String, type: String) {
        mViewModel.lastSelectedEditionNewspaper = newspaper
        mViewModel.lastSelectedEdition = edition
        mViewModel.innerFragmentTag = type
        when(type) {
            EPAPER_SECTION_ARCHIVE, EPAPER_SECTION_ATTACHMENTS -> {
                childFragmentManager.beginTransaction()
                    .replace(R.id.inner_content_fragment,
                        EditionIssuesFragment().apply {
                            arguments = Bundle().apply {
                                putString("newspaper", mViewModel.lastSelectedEditionNewspaper)
                                putString("edition", mViewModel.lastSelectedEdition)
                                putSerializable("mode", if(Utils.isLandscape(this@EPaperMainFragment.requireContext())) EditionIssuesFragment.Mode.SLIDER else EditionIssuesFragment.Mode.PAGER)
                                putSerializable("type",
                                    when(type) {
                                        // Archive maps to NON_ATTACHMENTS and attachments to
                                        // ATTACHMENTS; the else branch cannot be reached because
                                        // the outer when admits only these two types.
                                        EPAPER_SECTION_ARCHIVE -> EditionIssuesFragment.Type.NON_ATTACHMENTS
                                        EPAPER_SECTION_ATTACHMENTS -> EditionIssuesFragment.Type.ATTACHMENTS
                                        else -> ""
                                    }
                                )
                            }
                        },
                        mViewModel.innerFragmentTag
                    )
                    .commit()
            }
            EPAPER_SECTION_DOWNLOADED_ISSUES -> {
                childFragmentManager.beginTransaction()
                    .replace(R.id.inner_content_fragment,
                        DownloadedIssuesFragment().apply {
                            arguments = Bundle().apply {
                                putString("newspaper", mViewModel.lastSelectedEditionNewspaper)
                                putString("edition", mViewModel.lastSelectedEdition)
                            }
                        },
                        mViewModel.innerFragmentTag
                    )
                    .commit()
            }
        }
    }

    companion object {
        /**
         * Used both when the selector is added and when the result listener looks it up to remove
         * it.
         */
        const val EDITIONS_SELECTOR_TAG = "editions_selector"
        const val ARGUMENT_KEY_SECTION = "section"
        const val ARGUMENT_KEY_FROM_PUSH = "from_push"
        // Menu Items
        const val EPAPER_SECTION_NEWSSTAND = "edicola"
        const val EPAPER_SECTION_ARCHIVE = "arretrati"
        const val EPAPER_SECTION_FAVORITES = "preferiti"
        const val EPAPER_SECTION_ATTACHMENTS = "supplementi"
        const val EPAPER_SECTION_DOWNLOADED_ISSUES = "lemiecopie"
    }
}
