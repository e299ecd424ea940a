/*
 * Shows the downloaded issues of one newspaper and edition in a grid, where the user can
 * multi-select issues to delete them, toggle select-all, and open an issue. The fragment arguments
 * choose what DownloadedIssuesViewModel loads. setUpViews injects both view models, wires the
 * buttons and adapter, asks for a refresh, then observes the view models' LiveData. Each
 * successful load rebuilds the adapter. Selection toggles go to the view model and return through
 * selectedItemsLiveData to the adapter. A tap on an issue goes through CheckOpenIssueViewModel,
 * whose auth result decides whether openIssue runs.
 */
package it.taldalor.edicola.ui.fragments

import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.common.checkIssuePermissions
import it.taldalor.edicola.common.openIssue
import it.taldalor.edicola.databinding.FragmentDownloadedIssuesBinding
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.edicola.models.view.ViewIssueAuth
import it.taldalor.edicola.ui.adapters.IssueClickListener
import it.taldalor.edicola.ui.adapters.IssuesGridAdapter
import it.taldalor.edicola.viewmodels.CheckOpenIssueViewModel
import it.taldalor.edicola.viewmodels.DownloadedIssuesViewModel
import it.taldalor.utils.Utils

import timber.log.Timber

class DownloadedIssuesFragment : Fragment(),
    IssueClickListener, IssuesGridAdapter.IssueSelectedListener {

    private var _binding: FragmentDownloadedIssuesBinding? = null
    /**
     * Throws while _binding is null, that is, before onCreateView and after onDestroyView.
     */
    private val mBinding get() = _binding!!
    //region Properties
    private lateinit var mAdapter: IssuesGridAdapter
    private lateinit var mEdition: String
    private lateinit var mNewspaper: String
    private val mViewModel: DownloadedIssuesViewModel by viewModels()
    private val mCheckOpenIssueViewModel: CheckOpenIssueViewModel by viewModels()

    /**
     * Placeholder only; onCreate replaces it before any observer reads it.
     */
    private var mOrientation: Int = 1
    //endregion

    //region LifeCycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments become empty strings, which are passed unchanged to every
        // refreshIssues call.
        mNewspaper = arguments?.getString(ARGUMENT_KEY_NEWSPAPER) ?: ""
        mEdition = arguments?.getString(ARGUMENT_KEY_EDITION) ?: ""
        // Read once here; the column count uses this stored value, not the orientation when the
        // data arrives.
        mOrientation = resources.configuration.orientation
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDownloadedIssuesBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy; nothing may use mBinding after this point.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpViews()
    }
    //endregion

    //region SetUp
    private fun setUpViews() {
        //DI
        (requireActivity().application as DSApplication).appComponent?.inject(mViewModel)
        (requireActivity().application as DSApplication).appComponent?.inject(mCheckOpenIssueViewModel)
        //Listeners
        mBinding.deleteButton.setOnClickListener(buttonsOnclick)
        mBinding.deleteIcon.setOnClickListener(buttonsOnclick)
        mBinding.selectAllButton.setOnClickListener(buttonsOnclick)
        mBinding.selectAllIcon.setOnClickListener(buttonsOnclick)
        // Empty placeholder so mAdapter is initialised before selectedIssuesObserver can call it;
        // the first Success result replaces it.
        mAdapter = IssuesGridAdapter(requireContext(), listOf(), true).also {
            it.setClickListener(this)
        }
        mAdapter.setSelectionListener(this)
        mBinding.gridContainer.adapter = mAdapter
        //RefreshData
        mViewModel.refreshIssues(mNewspaper, mEdition)

        //Observers
        mViewModel.loadingIssuesStatus.observe(
            viewLifecycleOwner,
            downloadedIssuesStatusObserver
        )
        mViewModel.deleteIssuesResult.observe(viewLifecycleOwner, deleteIssuesResultObserver)
        mViewModel.selectedItemsLiveData.observe(viewLifecycleOwner, selectedIssuesObserver)
        mViewModel.allItemsButtonStatus.observe(viewLifecycleOwner, allItemsSelectedStatusObserver)
        // The auth result comes back here asynchronously after checkIssuePermissions in
        // onIssueClick.
        mCheckOpenIssueViewModel.getViewIssueAuth().observe(viewLifecycleOwner, authIssueObserver)
    }
    //endregion

    //region Observers
    private val downloadedIssuesStatusObserver =
        Observer<DownloadedIssuesViewModel.LoadingIssuesStatus> {
            if (it is DownloadedIssuesViewModel.LoadingIssuesStatus.Success) {
                // Skips the update when the fragment is not attached to a context.
                val ctx = context ?: return@Observer
                // A normal-size screen gets 2 columns; larger screens get 4 in landscape and 3
                // otherwise.
                val colCount = if (Utils.isNormalScreen(ctx)) {
                    2
                } else when (mOrientation) {
                    ORIENTATION_LANDSCAPE -> 4
                    else -> 3
                }
                // Skips the update when the view binding has been cleared.
                if (_binding != null) {
                    mBinding.gridContainer.layoutManager = GridLayoutManager(ctx, colCount)
                    // Each load builds a new adapter instead of updating the old one, so both
                    // listeners must be attached again.
                    mAdapter = IssuesGridAdapter(ctx, it.results, true).also { listener ->
                        listener.setClickListener(this)
                    }
                    mAdapter.setSelectionListener(this)
                    mBinding.gridContainer.adapter = mAdapter
                    // An empty result hides the grid and the action buttons and shows the no-items
                    // label instead.
                    if (it.results.isNotEmpty()) {
                        mBinding.noItemsLabel.visibility = View.GONE
                        mBinding.buttonsContainer.visibility = View.VISIBLE
                        mBinding.gridContainer.visibility = View.VISIBLE
                    } else {
                        mBinding.noItemsLabel.visibility = View.VISIBLE
                        mBinding.buttonsContainer.visibility = View.GONE
                        mBinding.gridContainer.visibility = View.GONE
                    }
                }
            } else if (it is DownloadedIssuesViewModel.LoadingIssuesStatus.Error) {
                Toast.makeText(requireContext(), getText(R.string.error_loading_data), Toast.LENGTH_LONG).show()
            }
        }

    private val deleteIssuesResultObserver =
        Observer<DownloadedIssuesViewModel.DeleteIssuesStatus> {
            when (it) {
                is DownloadedIssuesViewModel.DeleteIssuesStatus.Success -> {
                    // Reloads so the grid no longer shows the removed issues.
                    mViewModel.refreshIssues(mNewspaper, mEdition)
                    Toast.makeText(requireContext(), getText(R.string.deleting_data_succeded), Toast.LENGTH_LONG).show()
                }
                is DownloadedIssuesViewModel.DeleteIssuesStatus.Error -> {
                    Toast.makeText(requireContext(), getText(R.string.error_deleting_data), Toast.LENGTH_LONG).show()
                }
                else -> {}
            }
        }

    private val selectedIssuesObserver =
        Observer<Map<String, ViewIssue>> {
            // Passes the whole selection map, keyed by String, to the adapter on each change.
            mAdapter.setDataSelected(it)
        }

    /**
     * true means every item is selected, so the button offers to deselect all.
     */
    private val allItemsSelectedStatusObserver = Observer<Boolean> {
        mBinding.selectAllButton.text =
            if (it) requireContext().getString(R.string.deselect_all) else requireContext().getString(
                R.string.select_all
            )
        mBinding.selectAllIcon.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                if (it) R.drawable.ic_deselect_all else R.drawable.ic_select_all
            )
        )
    }

    private val authIssueObserver = Observer<ViewIssueAuth> {
        if (it.authorized) {
            // The same source tag is passed to checkIssuePermissions in onIssueClick.
            openIssue(it.issue, "le-tue-copie")
        } else {
            // A refused issue is only logged; the user sees no message.
            Timber.e("ERROR PERMISSIONS")
        }
    }
    //endregion

    //region Utilities
    private val buttonsOnclick = View.OnClickListener {
        when (it.id) {
            R.id.delete_button,
            R.id.delete_icon -> {
                // A null LiveData value counts as no selection, so the user gets a toast and
                // nothing is deleted.
                val hasItems = (mViewModel.selectedItemsLiveData.value ?: mapOf()).isNotEmpty()
                if (!hasItems)
                    Toast.makeText(requireContext(), getText(R.string.error_no_items_selected), Toast.LENGTH_LONG).show()
                else
                    mViewModel.deleteSelectedIssues()
            }
            R.id.select_all_button,
            R.id.select_all_icon -> {
                // The view model decides between selecting and deselecting; the new state comes
                // back through allItemsButtonStatus.
                mViewModel.toggleAllItemsStatus()
            }
        }
    }
    //endregion

    //region Implementations
    override fun onIssueClick(view: View?, position: Int, issue: ViewIssue?) {
        // A null issue from the adapter is ignored.
        issue?.let {
            checkIssuePermissions(
                context = requireContext(),
                issue = it,
                viewModel = mCheckOpenIssueViewModel,
                from = "le-tue-copie"
            )
        }
    }

    override fun onIssueSelected(view: View?, position: Int, issue: ViewIssue?) {
        issue?.let {
            // Adds the issue to the selection or removes it; the updated map returns through
            // selectedIssuesObserver.
            mViewModel.toggleItem(it)
        }
    }
    //endregion

    //region Companion Objects
    companion object {
        /**
         * Argument keys that onCreate reads; callers must put both strings in the fragment
         * arguments.
         */
        const val ARGUMENT_KEY_NEWSPAPER = "newspaper"
        const val ARGUMENT_KEY_EDITION = "edition"
    }
    //endregion
}
