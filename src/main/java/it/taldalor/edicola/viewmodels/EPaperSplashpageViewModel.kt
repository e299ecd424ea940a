/*
 * Runs a splash screen that ends either after a wait time when no ad has loaded, or after an ad
 * showing time. Two coroutines on the IO dispatcher drive it. startSplashTimer waits the
 * configured wait time, and startLoadAdvShowingTime waits the ad time. Each then takes the mutex,
 * checks timerEnded and calls stopAdvTimer only if the splash has not already ended. Because of
 * this, a timer that finds the flag already set posts nothing, and observers see the outcome
 * through status.
 */
package it.taldalor.edicola.viewmodels

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.repositories.HydraRepository

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import timber.log.Timber

class EPaperSplashpageViewModel(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var hydraRepository: HydraRepository

    val status = MutableLiveData<Status>(Status.IDLE)

    /**
     * Only read here. When true, the splash timer leaves ending the splash to the ad timer.
     */
    val advLoaded = MutableLiveData(false)

    sealed class Status {
        object IDLE : Status()
        object LOADING_ADV : Status()
        class ENDED(val advLoaded: Boolean, val startArguments: Bundle?) : Status()
    }

    /**
     * Passed through unchanged inside the ENDED status so the next screen receives it.
     */
    var startArguments: Bundle? = null
    /**
     * Set by stopAdvTimer and cleared by startSplashTimer. Each timer reads it under the mutex to
     * avoid posting a second ENDED.
     */
    var timerEnded: Boolean = false

    // Serializes the adv timer and the splash timer when they check and end the splash
    val mutex = Mutex()

    /**
     * Waits the ad showing time from settings, then ends the splash unless the splash timer
     * already ended it.
     */
    fun startLoadAdvShowingTime() {
        viewModelScope.launch(Dispatchers.IO) {
            val advTime = DSApplication.settings.getEpaperSplashpageAdvTime()
            delay(advTime)
            mutex.withLock {
                if (!timerEnded) {
                    Timber.i("epapersplash - loadadv - status is not ended stop now")
                    stopAdvTimer()
                } else {
                    Timber.i("epapersplash - loadadv - status is allready ENDED so do nothing")
                }
            }
        }
    }

    /**
     * Callers here hold the mutex when calling it. postValue is used because it runs on an IO
     * thread, and ENDED always reports advLoaded as false.
     */
    fun stopAdvTimer() {
        timerEnded = true
        status.postValue(Status.ENDED(false, startArguments))
    }

    fun startSplashTimer() {
        timerEnded = false
        viewModelScope.launch(Dispatchers.IO) {
            Timber.i("epapersplash - timer - start waiting")
            val waitTime = DSApplication.settings.getEpaperSplashpageWaitTime()
            delay(waitTime)

            mutex.withLock {
                // Example: with advLoaded true the splash is left alone and the ad timer ends it
                // later. With advLoaded false and timerEnded false, ENDED is posted now.
                if (advLoaded.value != true && !timerEnded) {
                    Timber.i("epapersplash - timer - ADV NOT LOADED so END")
                    stopAdvTimer()
                } else {
                    Timber.i("epapersplash - timer - ADV LOADED so do nothing, wait advtime will end")
                }
            }
        }
    }
}
