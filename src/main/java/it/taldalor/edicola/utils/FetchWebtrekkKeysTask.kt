/*
 * Runs a GET on remoteUrl through hydraRepository as a suspend function taking a CoroutineScope,
 * and returns the response unchanged.
 */
package it.taldalor.edicola.utils

import it.taldalor.edicola.repositories.HydraRepository

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber

internal class FetchWebtrekkKeysTask(
    private val hydraRepository: HydraRepository,
    private val remoteUrl: String
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        return try {
            hydraRepository.sendJSONGet(remoteUrl)
        }
        catch(e: Exception) {
            Timber.i("Services Failed %s", e.message)
            // Any Exception yields null, so callers must treat null as a failed fetch.
            return null
        }
    }
}
