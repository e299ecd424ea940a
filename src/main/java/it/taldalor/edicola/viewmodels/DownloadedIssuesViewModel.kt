/*
 * Lists the downloaded issues of one newspaper and edition and lets the user select and delete
 * them. The selection is a map keyed by each issue's toString(), and toggleItem,
 * toggleAllItemsStatus and deleteSelectedIssues all read and replace it. Select-all only acts once
 * refreshIssues has posted a Success list. Coroutines on IO use postValue, while main-thread code
 * sets values directly.
 */
package it.taldalor.edicola.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.edicola.repositories.HydraRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class DownloadedIssuesViewModel(
    application: Application
) : AndroidViewModel(application) {
    /**
     * Must be injected before refreshIssues or deleteSelectedIssues run, or the lateinit access
     * throws.
     */
    @Inject
    lateinit var hydraRepository: HydraRepository

    sealed class LoadingIssuesStatus {
        object Idle : LoadingIssuesStatus()
        object Loading : LoadingIssuesStatus()
        class Success(val results: List<ViewIssue>) : LoadingIssuesStatus()
        object Error : LoadingIssuesStatus()
    }

    sealed class DeleteIssuesStatus {
        object Idle : DeleteIssuesStatus()
        object Loading : DeleteIssuesStatus()
        object Success : DeleteIssuesStatus()
        object Error : DeleteIssuesStatus()
    }

    /**
     * Issues whose toString() values are equal share one entry.
     */
    val selectedItemsLiveData = MutableLiveData<Map<String, ViewIssue>>(emptyMap())
    val loadingIssuesStatus = MutableLiveData<LoadingIssuesStatus>(LoadingIssuesStatus.Idle)
    val deleteIssuesResult = MutableLiveData<DeleteIssuesStatus>(DeleteIssuesStatus.Idle)
    val allItemsButtonStatus = MutableLiveData(false)

    fun refreshIssues(newspaper: String, edition: String) {


        viewModelScope.launch(Dispatchers.IO) {
            val downloadedIssues = hydraRepository.getDownloadedIssues()

            // Keeps only issues whose newspaper and edition both match the arguments.
            loadingIssuesStatus.postValue(LoadingIssuesStatus.Success(downloadedIssues.filter {
                it.newspaper == newspaper && it.edition == edition
            }))
        }
    }

    fun deleteSelectedIssues() {
        deleteIssuesResult.postValue(DeleteIssuesStatus.Loading)

        // Stays false for an empty selection, so neither Success nor Error is posted and the
        // status remains Loading.
        var success = false

        viewModelScope.launch {
            val mutableItems = selectedItemsLiveData.value?.toMutableMap() ?: mutableMapOf()
            // Iterates a copy of the values so entries can be removed from mutableItems inside the
            // loop.
            for (issue in mutableItems.values.toList()) {
                success = withContext(Dispatchers.IO) {
                    hydraRepository.deleteIssue(issue.newspaper, issue.edition, issue.issue)
                }

                // Stops at the first failure. With three selected and the second failing, the map
                // keeps two entries: the failed issue and the one not yet tried.
                if (!success) {
                    deleteIssuesResult.postValue(DeleteIssuesStatus.Error)
                    break
                } else {
                    mutableItems.remove(issue.toString())
                }
            }

            if (success) {
                deleteIssuesResult.postValue(DeleteIssuesStatus.Success)
            }

            // viewModelScope runs on the main dispatcher here, so a direct set is allowed.
            selectedItemsLiveData.value = mutableItems
        }
    }

    fun toggleItem(issue: ViewIssue) {
        Timber.i("Toggle item %s", issue)

        val mutableMap = selectedItemsLiveData.value?.toMutableMap() ?: mutableMapOf()

        if (!mutableMap.containsKey(issue.toString())) {
            mutableMap[issue.toString()] = issue
        } else {
            mutableMap.remove(issue.toString())
        }

        selectedItemsLiveData.value = mutableMap
    }

    fun toggleAllItemsStatus() {
        val status = loadingIssuesStatus.value ?: LoadingIssuesStatus.Idle

        // Before a list is loaded, the button does nothing.
        if (status is LoadingIssuesStatus.Success) {
            // Toggle value
            allItemsButtonStatus.value = !(allItemsButtonStatus.value ?: false)

            if (allItemsButtonStatus.value == true) {
                selectedItemsLiveData.value = status.results.associateBy { it.toString() }
            } else {
                // Turning select-all off also clears issues that were toggled one by one.
                selectedItemsLiveData.value = emptyMap()
            }
        }
    }
}
