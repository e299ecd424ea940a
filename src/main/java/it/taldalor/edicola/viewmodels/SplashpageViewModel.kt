/*
 * Runs the splash-screen bootstrap and reports its progress through the status LiveData. start
 * launches a single coroutine, guarded by the running flag, which may first request the staging
 * VPN cookie URLs. It then fetches the service list, stores its config map, and loads newsstand,
 * menu and app newsstand data in parallel. Status moves STARTED, LOADING_SERVICES,
 * DOWNLOADING_DATA and ends with ENDED or ENDED_WITH_ERROR, always posted so the worker thread can
 * set it. The lateinit injected fields must be set before start, and checkBootstrapCompleted reads
 * the application-level state this run leaves behind.
 */
package it.taldalor.edicola.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import it.taldalor.edicola.DSApplication.Companion.bootstrapCompleted
import it.taldalor.edicola.DSApplication.Companion.profileHandler
import it.taldalor.edicola.DSApplication.Companion.settings
import it.taldalor.edicola.models.mappers.toConfigMap
import it.taldalor.edicola.models.remote.AppNewsstandResponse
import it.taldalor.edicola.models.remote.ServiceResponse
import it.taldalor.edicola.repositories.HydraRepository
import it.taldalor.edicola.services.AuthenticationInterceptor
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import timber.log.Timber

class SplashpageViewModel(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var hydraRepository: HydraRepository

    @Inject
    lateinit var okHttpBuilder: OkHttpClient.Builder

    enum class IOTaskResult {
        OK,
        ERROR
    }

    enum class Status {
        STARTED,
        LOADING_SERVICES,
        DOWNLOADING_DATA,
        ENDED_WITH_ERROR,
        ENDED
    }

    val status = MutableLiveData<Status>()

    /**
     * Set by start and cleared at the end of the coroutine, so a second start while work is in
     * flight launches nothing.
     */
    private var running = false

    fun getRunning(): Boolean {
        return running
    }

    /**
     * STARTED is posted on every call, even when a run is already going, so observers can see
     * STARTED again while the existing run continues.
     */
    fun start() {
        status.postValue(Status.STARTED)
        Timber.i("start method")
        if (!running) {
            running = true
            Timber.i("Start working...")
            loadingServices()
        }
    }

    /**
     * True only after a run has reached the end of the download block with no exception and the
     * services config map has been stored.
     */
    fun checkBootstrapCompleted(): Boolean {
        return bootstrapCompleted && settings.servicesConfigMap != null
    }

    fun updateIssues() {
        hydraRepository.updateOldIssuesRecords(settings.attachmentsEditions)
    }

    fun loadingServices() {
        viewModelScope.launch(Dispatchers.IO) {
            var result: IOTaskResult
            Timber.i("Is working...")
            status.postValue(Status.LOADING_SERVICES)
            result = IOTaskResult.OK
            // The cookie step runs only outside production when the VPN cookie is enabled. If it
            // returns ERROR, the service fetch is skipped and the run ends with ENDED_WITH_ERROR.
            if (!settings.isProd && settings.vpnCookieEnabled()) {
                result = withContext(Dispatchers.IO) {
                    setCookieVPN()
                }
                Timber.i("After setting cookie result is %s", result)
            }
            if (result == IOTaskResult.ERROR) {
            } else {
                // FetchServicesTask is passed as an extra coroutine context element alongside
                // Dispatchers.IO.
                val services: ServiceResponse? =
                    withContext(
                        Dispatchers.IO,
                        FetchServicesTask(this@SplashpageViewModel)
                    )
                // A null response or a null service marks the run as ERROR without downloading
                // anything.
                if (services?.service != null) {
                    status.postValue(Status.DOWNLOADING_DATA)
                    settings.servicesConfigMap = toConfigMap(services)
                    profileHandler?.startAutoLogin()

                    try {
                        val tasks = ArrayList<Deferred<*>>()
                        tasks.add(async { hydraRepository.getNewsstand() })
                        // The today newsstand is fetched only when the service var equals the
                        // string "true", so there are three or four tasks. That is why the app
                        // newsstand result is read by last position rather than by index.
                        if (settings.configVarsManager.getServiceVarWithFallback(
                                "has_newsstand_today", "has_newsstand_today"
                            ) == "true"
                        ) {
                            tasks.add(async { hydraRepository.getNewsstandToday() })
                        }
                        tasks.add(async { hydraRepository.getMenu() })
                        // A null reply is replaced with an empty AppNewsstandResponse so that the
                        // cast below succeeds and the media download is skipped.
                        tasks.add(async { hydraRepository.getAppNewsstand() ?: AppNewsstandResponse(null) })
                        // If any task fails, awaitAll throws and control goes to the catch below.
                        val results = tasks.awaitAll()

                        Timber.i("Result %s", results)
                        // the app newsstand task is always added last
                        val appNewsstandResponse = results.last() as AppNewsstandResponse
                        val appNewsstand = appNewsstandResponse.app_newsstand
                        if (appNewsstand != null) {
                            //scarichiamo il media d'app dell'edicola
                            hydraRepository.downloadAppNewsstand(
                                appNewsstand,
                                AppNewsstandDownloadLogger()
                            )
                        }

                        //here, we autoDelete issues
                        hydraRepository.autoDeleteIssues()
                        bootstrapCompleted = true
                    } catch (e: Exception) {
                        // result stays OK here, so the status still ends as ENDED while
                        // bootstrapCompleted stays false.
                        Timber.e("Exception found %s ", e.message)
                        e.printStackTrace()
                    }
                } else {
                    result = IOTaskResult.ERROR
                }
            }
            when (result) {
                IOTaskResult.OK -> {
                    updateStatus(Status.ENDED)
                }
                else -> {
                    updateStatus(Status.ENDED_WITH_ERROR)
                }
            }
            // Cleared only after the final status is posted, so a later start can run the whole
            // bootstrap again.
            running = false
        }
    }

    private fun updateStatus(result: Status) {
        Timber.i("End of work")
        status.postValue(result)
    }

    /**
     * Adds the authentication interceptor to the injected builder and GETs each cookie URL in
     * order. The first IOException returns ERROR at once. The HTTP status code is never checked,
     * and an empty URL list gives OK.
     */
    internal fun setCookieVPN(): IOTaskResult {
        //imposto il cookie internamente per l'accesso
        // ai servizi json esterni in staging
        val urls = settings.vpnCookieUrls
        if (!settings.isProd) {
            okHttpBuilder.addInterceptor(
                AuthenticationInterceptor(
                    settings.vpnCookieUsername, settings
                        .vpnCookiePassword
                )
            )
        }
        val okHttpClient: OkHttpClient = okHttpBuilder.build()
        for (url in urls) {
            val request = Request.Builder().url(url).get().build()
            try {
                val response: Response =
                    FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request))
                Timber.i("-> RESPONSE SET COOKIE: %s", response.message)
            } catch (e: IOException) {
                Timber.e("-> ERRORE SET COOKIE: %s", e.message)
                e.printStackTrace()
                return IOTaskResult.ERROR
            }
        }
        return IOTaskResult.OK
    }

    fun resetCache() {
        hydraRepository.resetAllCache()
    }

}
