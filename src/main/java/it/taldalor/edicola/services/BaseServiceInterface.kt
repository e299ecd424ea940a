/*
 * Declares a Retrofit interface whose suspend calls take the full URL per request, so one client
 * can POST a JSON tree or a map serialized as JSON, or GET any address.
 */
package it.taldalor.edicola.services

import com.google.gson.JsonElement
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface BaseServiceInterface {
    @Headers("Content-Type: application/json")
    @POST()
    suspend fun sendJSONPost(
        @Url url: String,
        @Body params: JsonElement
    ): JsonElement

    @Headers("Content-Type: application/json")
    @POST()
    suspend fun sendJSONPostMap(
        @Url url: String,
        @Body paramsMap: Map<String, Any?>
    ): JsonElement

    /**
     * The declared result is Any, so callers must cast the converted body themselves.
     */
    @Headers("Content-Type: application/json")
    @GET
    suspend fun sendJSONGet(@Url url: String?): Any
}
