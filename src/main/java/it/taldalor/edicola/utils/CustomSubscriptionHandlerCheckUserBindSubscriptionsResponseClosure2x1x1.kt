/*
 * Wraps a single user-bind check as a suspending function object, so it can be passed wherever a
 * suspend (CoroutineScope) -> JsonElement? lambda is expected.
 */
package it.taldalor.edicola.utils

import com.google.gson.JsonElement
import it.taldalor.edicola.repositories.CustomHydraRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Verifica il bind utente tramite il repository.
 */
internal class CustomSubscriptionHandlerCheckUserBindSubscriptionsResponseClosure2x1x1(
    private val repository: CustomHydraRepository,
    private val url: String,
    private val params: JsonElement
) : suspend (CoroutineScope) -> JsonElement? {
    /**
     * The scope argument is unused; the repository result, including null, is returned unchanged.
     */
    override suspend fun invoke(scope: CoroutineScope): JsonElement? = repository.checkUserBind(url, params)
}
