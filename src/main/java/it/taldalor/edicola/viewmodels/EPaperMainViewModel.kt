/*
 * Fetches newsstand data through HydraRepository on the IO dispatcher and publishes each outcome
 * as a sealed status value in its own LiveData, alongside plain fields that hold menu and
 * selection state. Every load method runs in viewModelScope and reports with postValue, because
 * the work happens off the main thread. The archive and attachments loads read the same newsstand
 * response and split it on the attachments code name, so between them every edition with a
 * non-null editions list lands in exactly one of the two lists. The injected repository must be
 * assigned before any load method is called.
 */
package it.taldalor.edicola.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.models.mappers.toViewPager
import it.taldalor.edicola.models.view.CompactViewEdition
import it.taldalor.edicola.models.view.ViewNewsstand
import it.taldalor.edicola.repositories.HydraRepository

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

class EPaperMainViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Field-injected; reading it before injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var hydraRepository: HydraRepository

    var lastSelectedEdition: String? = null
    var lastSelectedEditionNewspaper: String? = null
    var innerFragmentTag: String = ""
    /**
     * Starts at 0; doReloadCurrentMenu re-posts whatever value it holds.
     */
    val sliderMenuSelectedItem = MutableLiveData<Int>(0)
    val reloadCurrentMenu = MutableLiveData(0)

    val newsstandPagerStatus = MutableLiveData<NewsstandPagerStatus>()

    val loadArchiveResponse = MutableLiveData<ShowArchiveStatus>()
    val loadAttachmentsResponse = MutableLiveData<ShowAttachmentsStatus>()
    val loadDownloadedIssuesResponse = MutableLiveData<ShowDownloadedIssuesStatus>()

    /**
     *  Load viewPager for today's newspapers or for the full newsstand
     */
    fun loadNewsstandPager() {
        // No Loading state is posted here, so observers see only Success or Error.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The config value must equal the string "true" exactly; any other value,
                // including null, falls through to the full newsstand.
                val newsstandResponse = if (DSApplication.settings.configVarsManager.getServiceVarWithFallback(
                        "has_newsstand_today",
                        "has_newsstand_today"
                    ) == "true") {
                    hydraRepository.getNewsstandToday()
                } else {
                    hydraRepository.getNewsstand()
                }
                // Mapping happens inside the try, so a failure in toViewPager is also reported as
                // Error.
                newsstandPagerStatus.postValue(NewsstandPagerStatus.Success(result = newsstandResponse.toViewPager()))
            } catch (e: Exception) {
                Timber.e("Error invoking getNewsstandToday")
                newsstandPagerStatus.postValue(NewsstandPagerStatus.Error)
            }
        }
    }


    /**
     *  Load list of past issues
     */
    fun loadArchiveEditions() {
        loadArchiveResponse.postValue(ShowArchiveStatus.Loading)
        viewModelScope.launch(Dispatchers.IO) {
            // A null newsstand makes the whole chain null and the Elvis branch posts Error; an
            // empty newsstand still posts Success with an empty list. mapNotNull with takeIf acts
            // as a filter, null editions count as empty, and distinct drops repeats according to
            // CompactViewEdition's equality. For example, two entries that both list the same
            // edition yield it once if the class compares by value.
            hydraRepository.getNewsstand().newsstand?.run {
                // remove attachments config
                mapNotNull { expand ->
                    expand.takeIf { it.code_name != DSApplication.settings.attachmentsNewspaperCodeName }
                }
                    .flatMap { nominal -> nominal.editions ?: emptyList() }
                    .map { edition ->
                        CompactViewEdition(
                            edition.newspaper,
                            edition.newspaper_description,
                            edition.edition,
                            edition.edition_description
                        )
                    }.distinct()
            }?.also { mappedList ->
                loadArchiveResponse.postValue(ShowArchiveStatus.Success(true, mappedList))
            } ?: run {
                loadArchiveResponse.postValue(ShowArchiveStatus.Error)
            }
        }
    }

    /**
     *  Load list of attachments
     */
    fun loadAttachmentsEditions() {
        loadAttachmentsResponse.postValue(ShowAttachmentsStatus.Loading)
        viewModelScope.launch(Dispatchers.IO) {
            // Same pipeline as loadArchiveEditions with the test inverted, keeping only the
            // entries whose code_name matches the attachments code name.
            hydraRepository.getNewsstand().newsstand?.run {
                // keep only attachments config
                mapNotNull { expand ->
                    expand.takeIf { it.code_name == DSApplication.settings.attachmentsNewspaperCodeName }
                }.flatMap { nominal -> nominal.editions ?: emptyList() }
                    .map { edition ->
                        CompactViewEdition(
                            edition.newspaper,
                            edition.newspaper_description,
                            edition.edition,
                            edition.edition_description
                        )
                    }.distinct()
            }?.also { mappedList ->
                loadAttachmentsResponse.postValue(ShowAttachmentsStatus.Success(true, mappedList))
            } ?: run {
                loadAttachmentsResponse.postValue(ShowAttachmentsStatus.Error)
            }
        }
    }

    /**
     *  Get issues currently downloaded
     */
    fun loadDownloadedIssuesEditions() {
        loadDownloadedIssuesResponse.postValue(ShowDownloadedIssuesStatus.Loading)
        viewModelScope.launch(Dispatchers.IO) {
            // There is no error path here: the repository result is posted as Success unchanged.
            val mappedList = hydraRepository.geDownloadedIssuesEditions()

            // Every Success built in this class passes true for clickedValue.
            loadDownloadedIssuesResponse.postValue(ShowDownloadedIssuesStatus.Success(true, mappedList))
        }
    }

    /**
     * Idle is never posted by this class; observers must handle every state anyway, since the when
     * over a sealed class is exhaustive.
     */
    sealed class NewsstandPagerStatus {
        class Success(val result: ViewNewsstand) : NewsstandPagerStatus()
        object Loading : NewsstandPagerStatus()
        object Idle : NewsstandPagerStatus()
        object Error : NewsstandPagerStatus()
    }

    sealed class ShowArchiveStatus {

        class Success(val clickedValue: Boolean, val editionsValue: List<CompactViewEdition>) : ShowArchiveStatus()

        object Loading : ShowArchiveStatus()

        object Idle : ShowArchiveStatus()

        object Error : ShowArchiveStatus()
    }

    sealed class ShowAttachmentsStatus {

        class Success(val clickedValue: Boolean, val editionsValue: List<CompactViewEdition>) : ShowAttachmentsStatus()

        object Loading : ShowAttachmentsStatus()

        object Idle : ShowAttachmentsStatus()

        object Error : ShowAttachmentsStatus()
    }

    sealed class ShowDownloadedIssuesStatus {

        class Success(val clickedValue: Boolean, val editionsValue: List<CompactViewEdition>) : ShowDownloadedIssuesStatus()

        object Loading : ShowDownloadedIssuesStatus()

        object Idle : ShowDownloadedIssuesStatus()

        object Error : ShowDownloadedIssuesStatus()
    }

    /**
     * Clearing innerFragmentTag first and then re-posting the current value makes LiveData notify
     * its observers again, because dispatch happens on every post even when the value is
     * unchanged.
     */
    fun doReloadCurrentMenu() {
        innerFragmentTag = ""
        sliderMenuSelectedItem.postValue(sliderMenuSelectedItem.value)
    }
}
