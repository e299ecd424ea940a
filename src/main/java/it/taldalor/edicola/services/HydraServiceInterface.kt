/*
 * Declares Retrofit coroutine endpoints that each POST with a JSON Content-Type header and carry
 * their arguments only as query parameters, never a body. All but checkLogin hit the same api.php
 * path relative to the client's base URL, so which server operation runs is decided entirely by
 * the paramsMap the caller builds. Each method differs only in the response type the reply is
 * deserialized into.
 */
package it.taldalor.edicola.services

import it.taldalor.edicola.models.remote.AppNewsstandResponse
import it.taldalor.edicola.models.remote.ArchiveResponse
import it.taldalor.edicola.models.remote.CheckLoginResponse
import it.taldalor.edicola.models.remote.MenuResponse
import it.taldalor.edicola.models.remote.NewsstandResponse
import it.taldalor.edicola.models.remote.ServiceResponse
import it.taldalor.edicola.models.remote.TimoneResponse
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface HydraServiceInterface: BaseServiceInterface {
    @Headers("Content-Type: application/json")
    @POST("api.php")
    suspend fun getMenu(
        @QueryMap paramsMap: Map<String,String>?
    ): MenuResponse

    @Headers("Content-Type: application/json")
    @POST("api.php")
    suspend fun getNewsstand(
        @QueryMap paramsMap: Map<String,String>?
    ): NewsstandResponse

    /**
     * Same path and response type as getNewsstand; the two calls differ only in what the caller
     * puts in paramsMap.
     */
    @Headers("Content-Type: application/json")
    @POST("api.php")
    suspend fun getNewsstandToday(
        @QueryMap paramsMap: Map<String,String>?
    ): NewsstandResponse

    @Headers("Content-Type: application/json")
    @POST("api.php")
    suspend fun getAppNewsstand(
        @QueryMap paramsMap: Map<String,String>?
    ): AppNewsstandResponse

    @Headers("Content-Type: application/json")
    @POST("api.php")
    suspend fun getServices(
        @QueryMap paramsMap: Map<String,String>?
    ): ServiceResponse

    @Headers("Content-Type: application/json")
    @POST("api.php")
    suspend fun getTimone(
        @QueryMap paramsMap: Map<String,String>?
    ): TimoneResponse

    @Headers("Content-Type: application/json")
    @POST("api.php")
    suspend fun getArchive(
        @QueryMap paramsMap: Map<String,String>?
    ): ArchiveResponse

    @Headers("Content-Type: application/json")
    @POST()
    suspend fun checkLogin(
        @Url url: String,
        @QueryMap paramsMap: Map<String,String>
    ): CheckLoginResponse
}
