/*
 * Wraps the repository's getTimone call for one newspaper, edition and issue as a suspend task
 * that returns the result, or null when the call throws.
 */
package it.taldalor.edicola.viewmodels

import it.taldalor.edicola.models.remote.TimoneApi

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber

// Fetches the timone of an issue, returning null on failure
internal class FetchTimoneTask(
    private val viewModel: IssueReaderViewModel,
    private val newspaper: String,
    private val edition: String,
    private val issue: String
) : suspend (CoroutineScope) -> TimoneApi? {

    override suspend fun invoke(scope: CoroutineScope): TimoneApi? {
        return try {
            viewModel.hydraRepository.getTimone(newspaper, edition, issue)
        } catch (e: Exception) {
            // Any Exception is logged at info level and turned into null, so callers see null
            // rather than the exception.
            Timber.i("get timone Failed %s", e.message)
            null
        }
    }
}
