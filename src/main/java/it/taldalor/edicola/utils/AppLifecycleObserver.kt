/*
 * Reacts to start and stop lifecycle events by tracking launch, resume and background analytics
 * and by forwarding each transition to DSApplication. The companion flags are shared static state.
 * A stop sets isInBackground, so the next start is tracked as a resume rather than a first launch.
 * startedFromPush is cleared after every start, so it tags only the next start event.
 */
package it.taldalor.edicola.utils

import android.app.Application

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.models.local.statsParamsMap
import it.taldalor.edicola.ui.activities.MainActivity

class AppLifecycleObserver(val application: Application) : LifecycleObserver {


    companion object {
        var isInBackground = false
        var startedFromPush = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {

        // Clears the ad manager's custom data once the splash-page ad has expired; the cast
        // requires the application to be a DSApplication.
        if (PreferencesManager.isEpaperSplashpageAdvExpired(application)) {
            (application as DSApplication).appComponent.provideAdvManager().customData = null
        }

        if (isInBackground) {
            MainActivity.mustReloadTab = true
            DSApplication.statsHandler?.trackAction("resume_applicazione", statsParamsMap(typeOfNotify = if (startedFromPush) "app_push" else ""))
            // Only an explicit true requests the hidden login; a null factory leaves the flag
            // untouched.
            if (DSApplication.hiddenFragmentFactory?.mustCallLoginOnResume() == true) {
                MainActivity.callHiddenLoginOnResume = true
            }
            isInBackground = false
        } else {
            DSApplication.statsHandler?.trackAction("avvio_applicazione", statsParamsMap(typeOfNotify = if (startedFromPush) "app_push" else ""))
        }

        startedFromPush = false
        (application as DSApplication).onEnterForeground()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        isInBackground = true
        if (DSApplication.timoneFromIssueReaderActivity != null) {
            DSApplication.statsHandler?.trackAction("background_applicazione_sfoglio", statsParamsMap(timone = DSApplication.timoneFromIssueReaderActivity))
        } else
            DSApplication.statsHandler?.trackAction("background_applicazione", statsParamsMap())
        (application as DSApplication).onEnterBackground()
    }
}
