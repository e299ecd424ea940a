/*
 * Bridges OkHttp's cookie handling to Android's CookieManager so HTTP calls and WebViews share one
 * cookie store, writing response cookies in and reading them back for each request.
 */
package it.taldalor.edicola.services

import android.webkit.CookieManager
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class CustomCookieJar(private val cookieManager: CookieManager) : CookieJar {


    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        for (cookie in cookies) {
            cookieManager.setCookie(url.toUri().toString(), cookie.toString())
        }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie>{
        // The CookieManager returns a single "name=value; name2=value2" string, so it is split on
        // "; " and each piece parsed against the request URL; unparseable pieces are dropped and a
        // null lookup yields an empty list.
        val cookies = cookieManager.getCookie(url.toString())?.split("; ")

        return cookies?.mapNotNull { cookieString ->
            // Create an OkHttp Cookie object
            Cookie.parse(url, cookieString)
        } ?: emptyList()
    }
}
