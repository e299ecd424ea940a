package it.taldalor.edicola.services

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response

/** Basic authentication on every request (the staging services' VPN cookie pages). */
class AuthenticationInterceptor(user: String, password: String) : Interceptor {

    /**
     * The credentials are encoded once, here, and reused on every request.
     */
    private val credentials = Credentials.basic(user, password)

    /**
     * header() replaces any Authorization header already on the request.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Authorization", credentials).build())
}
