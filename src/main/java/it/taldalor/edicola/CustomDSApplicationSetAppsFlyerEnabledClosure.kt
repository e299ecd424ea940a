/*
 * Receives the result of an AppsFlyer launch request and writes the outcome into the application's
 * shared appsFlyerStatus field. On success it finishes a stop that was requested meanwhile by
 * stopping the SDK and recording STOPPED, or otherwise records STARTED. On error it records
 * STOPPED and logs the code and description.
 */
package it.taldalor.edicola

import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import it.taldalor.edicola.models.local.AppsFlyerStatus
import timber.log.Timber

internal class CustomDSApplicationSetAppsFlyerEnabledClosure(private val application: CustomDSApplication) : AppsFlyerRequestListener {

    override fun onSuccess() {
        Timber.d("APPSFLYER: Launch sent successfully" )

        // A stop requested while the launch was in flight is applied now
        if (application.appsFlyerStatus == AppsFlyerStatus.STOPPING) {
            // Passing true to stop halts the AppsFlyer SDK for this application context.
            AppsFlyerLib.getInstance().stop(true, application.applicationContext)
            application.appsFlyerStatus = AppsFlyerStatus.STOPPED
            // Returning here keeps the STOPPED value from being overwritten with STARTED below.
            return
        }

        application.appsFlyerStatus = AppsFlyerStatus.STARTED
    }

    override fun onError(errorCode: Int, errorDesc: String) {
        // Any earlier state, STOPPING included, ends as STOPPED here without calling stop on the
        // SDK.
        application.appsFlyerStatus = AppsFlyerStatus.STOPPED
        Timber.e("""
                        APPSFLYER: Launch failed to be sent:
                        Error code: $errorCode
                        Error description: $errorDesc
                        """.trimIndent())
    }
}
