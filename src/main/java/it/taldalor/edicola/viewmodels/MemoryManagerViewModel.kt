/*
 * Holds the state shown for downloaded issue storage: the formatted total size, the list of issues
 * and the auto-delete preference. The refresh methods read the repository on the calling thread
 * and publish with postValue. deleteAll chains deletion with both refreshes.
 */
package it.taldalor.edicola.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import it.taldalor.edicola.models.store.DownloadedIssue
import it.taldalor.edicola.repositories.HydraRepository
import it.taldalor.edicola.utils.PreferencesManager
import it.taldalor.utils.Utils

import javax.inject.Inject

class MemoryManagerViewModel (application: Application) : AndroidViewModel(application) {
    @Inject
    lateinit var hydraRepository: HydraRepository

    val issuesSize = MutableLiveData("")
    val allDownloadedIssues = MutableLiveData<List<DownloadedIssue>>(listOf())
    /**
     * Seeded once from stored preferences at construction; later changes arrive through
     * setAutoDeleteEnabled.
     */
    val autoDeleteEnabled = MutableLiveData(PreferencesManager.getAutoDeleteEnabled(application))

    fun refreshIssuesSize() {
        issuesSize.postValue(Utils.formatSize(hydraRepository.getIssuesSize()))
    }

    fun refreshAllDownloadedIssues() {
        allDownloadedIssues.postValue(hydraRepository.getAllIssues())
    }

    fun getTotalInternalMemorySize(): String {
        return Utils.formatSize(Utils.getTotalInternalMemorySize())
    }

    fun getAvailableInternalMemorySize(): String {
        return Utils.formatSize(Utils.getAvaiableInternalMemorySize())
    }

    /**
     * The value is saved first and then posted, so observers match what is stored.
     */
    fun setAutoDeleteEnabled(enabled: Boolean) {
        PreferencesManager.setAutoDeleteEnabled(getApplication(), enabled)
        autoDeleteEnabled.postValue(enabled)
    }

    /**
     * Deletion must come before the refreshes, or they would report the old size and list.
     */
    fun deleteAll() {
        hydraRepository.deleteAllIssues()
        refreshIssuesSize()
        refreshAllDownloadedIssues()
    }
}
