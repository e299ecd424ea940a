/*
 * Wraps the service fetch from the splash page's repository as a suspend function taking a
 * coroutine scope, turning any thrown Exception into a null result.
 */
package it.taldalor.edicola.viewmodels

import it.taldalor.edicola.models.remote.ServiceResponse

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber

internal class FetchServicesTask(
    private val viewModel: SplashpageViewModel,
) : suspend (CoroutineScope) -> ServiceResponse? {
    override suspend fun invoke(scope: CoroutineScope): ServiceResponse? {
        return try {
            viewModel.hydraRepository.getServices()
        } catch (e: Exception) {
            Timber.i("Services Failed %s", e.message)
            // Callers must treat null as a failed fetch, since only the exception message is
            // logged.
            null
        }
    }
}
