/*
 * Holds the newsstand screen's calendar and slider data and reports each load through one LiveData
 * status. refreshAppNewsstandData fetches both JSON payloads at once on the IO dispatcher, moving
 * the status from Loading to Success or Error. Each result is tagged with the caller's pager
 * position. The last successful payloads are cached so that reloadLastAppNewsstandData can post
 * them again without a network call.
 */
package it.taldalor.edicola.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.repositories.HydraRepository
import it.taldalor.edicola.utils.Settings

import javax.inject.Inject

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

class AppNewsstandViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Idle is the starting value. Loading and then Success or Error follow each refresh, and
     * Success alone also comes from reloadLastAppNewsstandData.
     */
    sealed class AppNewsstandDataStatus {
        object Idle : AppNewsstandDataStatus()
        object Loading : AppNewsstandDataStatus()
        /**
         * The two payloads are typed Any because they are passed on as sendJSONGet returned them.
         * fromTrackRef echoes the refresh's from argument and is empty on a reload.
         */
        class Success(
            val pagerPosition: Int,
            val calendarData: Any,
            val sliderData: Any,
            val fromTrackRef: String = ""
        ) : AppNewsstandDataStatus()

        class Error(val pagerPosition: Int) : AppNewsstandDataStatus()
    }

    val appNewsstandDataStatus = MutableLiveData<AppNewsstandDataStatus>(AppNewsstandDataStatus.Idle)
    @Inject
    lateinit var hydraRepository: HydraRepository

    /**
     * These are written only after both requests succeed, so a failed refresh keeps the previous
     * pair.
     */
    var lastCalendarData: Any? = null
    var lastSliderData: Any? = null

    var currentIndex = -1

    /**
     * These getters read the config var on every access, so a changed setting applies to the next
     * refresh.
     */
    private val defaultCalendarDataUrl: String
        get() {
            return DSApplication.settings.configVarsManager.getServiceVar(
                Settings.CONFIG_VAR_APPNEWSTAND_CALENDAR
            )
        }
    private val defaultSliderDataUrl: String
        get() {
            return DSApplication.settings.configVarsManager.getServiceVar(
                Settings.CONFIG_VAR_APPNEWSTAND_SLIDER
            )
        }

    @Inject
    lateinit var okHttpBuilder: OkHttpClient.Builder

    fun refreshAppNewsstandData(pagerPosition: Int, sliderDataUrl: String? = null, from: String = "") {

        // Only the slider URL can be overridden; the calendar request always uses the configured
        // default.
        val sliderDataUrlToLoad = sliderDataUrl ?: defaultSliderDataUrl

        viewModelScope.launch(Dispatchers.IO + makeNewsstandExceptionHanlder(pagerPosition)) {

            // postValue is needed because this runs on an IO thread, not the main thread.
            appNewsstandDataStatus.postValue(AppNewsstandDataStatus.Loading)

            // Calendar and slider data are loaded in parallel
            val coroutines = listOf(
                async {
                    val idioJSON =
                        hydraRepository.sendJSONGet(defaultCalendarDataUrl)

                    return@async idioJSON
                },
                async {
                    val idioJSON = hydraRepository.sendJSONGet(sliderDataUrlToLoad)

                    return@async idioJSON
                }
            )
            // awaitAll keeps the order of the list, so index 0 is calendar and 1 is slider. If
            // either request throws, the other is cancelled and the handler below posts Error.
            val list = coroutines.awaitAll()

            lastCalendarData = list[0]
            lastSliderData = list[1]

            appNewsstandDataStatus.postValue(
                AppNewsstandDataStatus.Success(
                    pagerPosition, list[0], list[1], from
                )
            )
        }
    }

    /**
     * Before any successful refresh, both fields are null and are posted as empty strings.
     */
    fun reloadLastAppNewsstandData(pagerPosition: Int) {
        appNewsstandDataStatus.postValue(
            AppNewsstandDataStatus.Success(pagerPosition, lastCalendarData ?: "", lastSliderData ?: "")
        )
    }

    // Reports a failed load for the given pager position
    fun makeNewsstandExceptionHanlder(pagerPosition: Int): CoroutineExceptionHandler {
        return object : CoroutineExceptionHandler, AbstractCoroutineContextElement(
            CoroutineExceptionHandler
        ) {
            /**
             * The exception itself is dropped; observers learn only which pager position failed.
             */
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                appNewsstandDataStatus.postValue(AppNewsstandDataStatus.Error(pagerPosition))
            }
        }
    }

}
