/*
 * Loads the issue archive for one newspaper edition and publishes it as a result in LiveData.
 * refreshArchiveWithEditionIssues posts Loading at once. On the IO dispatcher it then fetches the
 * archive, reads the newsstand code-name map from the repository, maps both with toViewEditions
 * and posts Success. An exception thrown in that coroutine reaches the exception handler, which
 * posts Error instead, so observers move from Loading to Success or Error. hydraRepository must be
 * injected before the first call.
 */
package it.taldalor.edicola.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import it.taldalor.edicola.models.mappers.toViewEditions
import it.taldalor.edicola.models.view.ViewEdition
import it.taldalor.edicola.repositories.HydraRepository

import javax.inject.Inject

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class EditionIssuesViewModel(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var hydraRepository: HydraRepository

    sealed class EditionArchiveResult {
        object Unset : EditionArchiveResult()
        object Loading : EditionArchiveResult()
        class Success(val result: List<ViewEdition>) : EditionArchiveResult()
        class Error(val message: String) : EditionArchiveResult()
    }

    val viewEditionArchiveResult =
        MutableLiveData<EditionArchiveResult>(EditionArchiveResult.Unset)

    fun refreshArchiveWithEditionIssues(newspaper: String, edition: String) {
        viewEditionArchiveResult.postValue(EditionArchiveResult.Loading)
        // Adding the handler to the context sends uncaught failures from this launch to it rather
        // than leaving them unhandled.
        viewModelScope.launch(Dispatchers.IO + editionIssuesExceptionHanlder) {
            val getEdicolaArchive = hydraRepository.getEditionArchive(newspaper, edition)
            // The map is read after the archive fetch. A null map becomes empty so the mapping
            // still runs.
            val newstandsCodeNamesForEdition =
                hydraRepository.newsstandsCodeNamesForEdition ?: mapOf()

            viewEditionArchiveResult.postValue(
                EditionArchiveResult.Success(
                    getEdicolaArchive.toViewEditions(
                        newstandsCodeNamesForEdition
                    )
                )
            )
        }
    }

    // Any failure while loading the archive is reported as a generic error result
    val editionIssuesExceptionHanlder: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(
        CoroutineExceptionHandler.Key
    ), CoroutineExceptionHandler {
        // The exception itself is dropped, and observers only get the fixed message.
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            viewEditionArchiveResult.postValue(EditionArchiveResult.Error("error"))
        }

    }

}
