/*
 * Runs the storage settings screen for downloaded issues: it shows the space they occupy, turns
 * automatic deletion on or off, sets separate storage times for newspapers and supplements,
 * deletes everything after a confirmation, and opens the downloaded issues list. The view model is
 * injected and observed in setUpViews, and three observers copy its LiveData values into the
 * binding. Spinner choices are written straight to PreferencesManager. The binding exists only
 * between onCreateView and onDestroyView, and the observers are tied to viewLifecycleOwner so they
 * stop with the view.
 */
package it.taldalor.edicola.ui.fragments

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.databinding.FragmentMemoryManagerBinding
import it.taldalor.edicola.models.local.statsParamsMap
import it.taldalor.edicola.models.store.DownloadedIssue
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.adapters.StorageTimeArrayAdapter
import it.taldalor.edicola.utils.AppDeepLinks
import it.taldalor.edicola.utils.PreferencesManager
import it.taldalor.edicola.viewmodels.MemoryManagerViewModel
import timber.log.Timber

class MemoryManagerFragment : Fragment() {
  private var _binding: FragmentMemoryManagerBinding? = null
  /**
   * Throws if read outside the view's lifetime, for example after onDestroyView has cleared
   * _binding.
   */
  private val mBinding get() = _binding!!
  
  private val mViewModel: MemoryManagerViewModel by viewModels()
  
  private val mAutoDeleteEnabledObserver = Observer<Boolean> { enabled ->
    Timber.i("AUTO DELETE ENABLED? = %s", enabled)
    // Setting isChecked also fires the switch listener, but that listener does nothing when the
    // value already equals the stored preference, so this update is not tracked or saved a second
    // time.
    mBinding.switchAutoDeleteEnabled.isChecked = enabled
    
    // The storage time rows only matter while automatic deletion is on, so they are dimmed and
    // locked when it is off.
    setMemorySettingsEnabled(enabled)
  }
  
  private val mIssuesSizeObserver = Observer<String> { issuesSize ->
    mBinding.memoryManagerSize.text = getString(R.string.memory_occupied, issuesSize)
  }

  private val mDownloadedIssuesObserver = Observer<List<DownloadedIssue>> { downloadedIssues ->
    Timber.i("DOWNLOADED ISSUES SIZE " + downloadedIssues.size)

    // An empty list disables the delete-all button, because there is nothing to delete.
    setDeleteAllEnabled(downloadedIssues.isNotEmpty())
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // attachToParent is false because the fragment manager adds the returned root to the container
    // itself.
    _binding = FragmentMemoryManagerBinding.inflate(inflater, container, false)
    return mBinding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Dropping the binding here stops the fragment from holding destroyed views while it stays on
    // the back stack.
    _binding = null
  }
  
  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)

    DSApplication.statsHandler?.trackPage("apertura_gestione_memoria", statsParamsMap())

    setUpViews()
  }

  /**
   * Needs a created view, since it uses both viewLifecycleOwner and the binding. Injection comes
   * first so the view model has its dependencies before any LiveData is observed or refreshed.
   */
  fun setUpViews() {
    // Inject dependencies
    (requireActivity().application as DSApplication).appComponent
      .inject(mViewModel)
    
    // Subscribe to LiveData
    mViewModel.autoDeleteEnabled.observe(viewLifecycleOwner, mAutoDeleteEnabledObserver)
    mViewModel.issuesSize.observe(viewLifecycleOwner, mIssuesSizeObserver)
    mViewModel.allDownloadedIssues.observe(viewLifecycleOwner, mDownloadedIssuesObserver)
    
    // Load data
    mViewModel.refreshIssuesSize()
    mViewModel.refreshAllDownloadedIssues()
    
    // Setup UI logic
    mBinding.switchAutoDeleteEnabled.setOnCheckedChangeListener { _, enabled ->
      if (PreferencesManager.getAutoDeleteEnabled(requireContext()) != enabled) {
        // Only a real change from the stored preference is tracked and passed on, for example a
        // user tap from false to true.
        DSApplication.statsHandler?.trackAction("cancellazione_automatica", statsParamsMap(
          autoDelete = enabled
        ))
        mViewModel.setAutoDeleteEnabled(enabled)
      }
    }
    
    mBinding.deleteAllButton.setOnClickListener {
      showConfirmDeleteAll()
    }

    mBinding.openDownloadedIssuesButton.setOnClickListener {
      val deepLink = AppDeepLinks.createDeepLinkOpenDownloadedIssues()
      val intent = Intent(requireActivity(), MainActivity::class.java).apply {
        // CLEAR_TOP reuses an existing MainActivity in the task and finishes the activities above
        // it, then hands over the deep link as the "deep_link" extra.
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        putExtra("deep_link", deepLink)
      }
      startActivity(intent)
    }

    setupNewspapersSpinner()
    setupSupplementsSpinner()
  }

  private fun newStorageTimeAdapter(): StorageTimeArrayAdapter {
    return StorageTimeArrayAdapter(
      requireContext(),
      R.layout.view_spinner_item,
      android.R.id.text1,
      PreferencesManager.StorageTime.values(),
    )
  }

  private fun setupNewspapersSpinner() {
    val spinnerAdapter = newStorageTimeAdapter()
    val newspaperStorageTime = PreferencesManager.getNewspapersStorageTime(requireContext())
    // Matches on days rather than on identity. If no option has the stored days value, the result
    // is -1.
    val newspaperStorageTimeOption = PreferencesManager.StorageTime.values().indexOfFirst {
      it.days == newspaperStorageTime.days
    }

    with (mBinding.rowNewspaperSpinner) {
      adapter = spinnerAdapter
      // The selection is set before the listener is attached, and without animation.
      setSelection(newspaperStorageTimeOption, false)

      onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
          // The adapter was built from the same values() array, so the spinner position maps
          // straight to the StorageTime entry at that index.
          val storageTime = PreferencesManager.StorageTime.values()[position]
          PreferencesManager.setNewspapersStorageTime(requireContext(), storageTime)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
      }
    }
  }

  private fun setupSupplementsSpinner() {
    val spinnerAdapter = newStorageTimeAdapter()
    val attachmentsStorageTime = PreferencesManager.getAttachmentsStorageTime(requireContext())
    // Works like the newspaper spinner, but reads and writes the attachments storage time.
    val newspaperStorageTimeOption = PreferencesManager.StorageTime.values().indexOfFirst {
      it.days == attachmentsStorageTime.days
    }

    with (mBinding.rowSupplementsSpinner) {
      adapter = spinnerAdapter
      setSelection(newspaperStorageTimeOption, false)

      onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
          val storageTime = PreferencesManager.StorageTime.values()[position]
          PreferencesManager.setAttachmentsStorageTime(requireContext(), storageTime)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
      }
    }
  }

  private fun setMemorySettingsEnabled(enabled: Boolean) {
    // Alpha 0.5 dims the rows to show that they are disabled.
    mBinding.rowNewspapers.alpha = if (enabled) 1F else .5F
    mBinding.rowSupplements.alpha = if (enabled) 1F else .5F
    
    with (mBinding.rowNewspaperSpinner) {
      isEnabled = enabled
    }
    
    with (mBinding.rowSupplementsSpinner) {
      isEnabled = enabled
    }
  }

  private fun setDeleteAllEnabled(enabled: Boolean) {
    Timber.i("setDeleteAllEnabled %s", enabled)
    mBinding.deleteAllButton.alpha = if (enabled) 1F else .5F
    mBinding.deleteAllButton.isEnabled = enabled
  }
  
  private fun showConfirmDeleteAll() {
    val alert = AlertDialog.Builder(requireContext())
      .setTitle(R.string.alert)
      .setMessage(R.string.confirm_delete_all)
      .setCancelable(true)
      .setPositiveButton(R.string.ok) { dialog, which ->
        if (which == DialogInterface.BUTTON_POSITIVE) {
          dialog.dismiss()
          // The dialog closes before deletion starts. The button greys out again only if the view
          // model then publishes an empty downloaded list.
          mViewModel.deleteAll()
        }
      }
      .setNegativeButton(R.string.cancel) { dialog, which ->
        if (which == DialogInterface.BUTTON_NEGATIVE) {
          dialog.dismiss()
        }
      }
      .create()
    alert.show()
  }
}
