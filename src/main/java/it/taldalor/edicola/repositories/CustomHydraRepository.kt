/*
 * Extends HydraRepository with user-binding calls that each send a JSON POST and log any exception
 * instead of throwing it. All three calls share CHECK_USER_BIND_KEY in persistentCache. The check
 * call passes its result to the cache under that key. The bind and unbind calls store only
 * non-null responses there.
 */
package it.taldalor.edicola.repositories

import android.app.Application
import com.google.gson.JsonElement
import it.taldalor.edicola.db.ConfigurationDB
import it.taldalor.edicola.services.HydraServiceInterface
import timber.log.Timber

class CustomHydraRepository(
    service: HydraServiceInterface,
    db: ConfigurationDB?,
    appContext: Application
) : HydraRepository(service, db, appContext) {

    val CHECK_USER_BIND_KEY = "CHECK_USER_BIND"

    /**
     * An exception leaves result null, and it still goes to handleResponse, whose return value is
     * what callers get.
     */
    suspend fun checkUserBind(url: String, params: JsonElement) : JsonElement?{

        var result : JsonElement? = null
        try {
            val response = sendJSONPost(
                url,
                params
            )
            result = response
        } catch (e : Exception){
            Timber.i("checkUserBind Failed %s", e.message)
        }

        return persistentCache.handleResponse(CHECK_USER_BIND_KEY, result, JsonElement::class.java)

    }

    /**
     * Returns the raw response, or null on failure; a null is never written to the cache.
     */
    suspend fun bindUser(url: String, params: JsonElement) : JsonElement? {
        var result : JsonElement? = null
        try {
            val response = sendJSONPost(
                url,
                params
            )
            result = response
        } catch (e : Exception){
            Timber.i("bind Failed %s", e.message)
        }

        if(result!=null){
            persistentCache.saveResponse(CHECK_USER_BIND_KEY, "", result)
        }

        return result
    }

    /**
     * Works the same way as bindUser, writing under the same cache key.
     */
    suspend fun unbindUser(url: String, params: JsonElement) : JsonElement? {
        var result : JsonElement? = null
        try {
            val response = sendJSONPost(
                url,
                params
            )
            result = response
        } catch (e : Exception){
            Timber.i("unbind Failed %s", e.message)
        }

        if(result != null)
            persistentCache.saveResponse(CHECK_USER_BIND_KEY, "", result)

        return result
    }

}
