/*
 * Answers three questions for an issue: whether it is already downloaded, whether free internal
 * memory reaches the download alert size, and whether a compact issue is authorized. The first two
 * return their result directly. The authorization check runs on the IO dispatcher and hands its
 * result to observers through a SingleLiveEvent.
 */
package it.taldalor.edicola.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.common.SingleLiveEvent
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.models.view.CompactViewIssueAuth
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.edicola.models.view.ViewIssueAuth
import it.taldalor.edicola.repositories.HydraRepository
import it.taldalor.edicola.utils.AuthIssuesHandler
import it.taldalor.utils.Utils

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CheckOpenIssueViewModel (application: Application) : AndroidViewModel(application) {

    private val authIssueInterface: AuthIssuesHandler?= DSApplication.authIssueHandler
    private val viewIssueAuth = SingleLiveEvent<ViewIssueAuth>()
    private val compactViewIssueAuth = SingleLiveEvent<CompactViewIssueAuth>()

    @Inject
    lateinit var hydraRepository :HydraRepository

    fun getViewIssueAuth(): SingleLiveEvent<ViewIssueAuth> {
        return viewIssueAuth
    }
    fun getCompactViewIssueAuth(): SingleLiveEvent<CompactViewIssueAuth> {
        return compactViewIssueAuth
    }

    fun checkIsDownloaded(issue: ViewIssue): Boolean {
        return hydraRepository.isIssueDownloaded(issue)
    }

    fun checkAvailableMemory(): Boolean {
        val minDwnSpace = DSApplication.settings.downloadAlertSize
        // The comparison is inclusive: free space exactly equal to downloadAlertSize counts as
        // enough.
        return Utils.getAvaiableInternalMemorySize() >= minDwnSpace
    }


    fun checkCompactViewIssuePermissions(compactViewIssue: CompactViewIssue) {
        // viewModelScope cancels this work when the ViewModel is cleared, and then no result is
        // posted.
        viewModelScope.launch(Dispatchers.IO) {
            // Without an auth handler the issue counts as not authorized
            val authorized = authIssueInterface?.checkCompactViewIssuePermissions(compactViewIssue)?:false
            val viewIssueAuth = CompactViewIssueAuth(authorized, compactViewIssue)
            // postValue is needed because this runs off the main thread. The result carries the
            // issue itself, so the observer can match each answer to its request.
            compactViewIssueAuth.postValue(viewIssueAuth)
        }
    }
}
