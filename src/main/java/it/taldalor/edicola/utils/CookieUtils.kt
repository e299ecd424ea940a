/*
 * Reads and rewrites the WebView cookies stored for one URL. The cookie header is split on ';'
 * into entries and on '=' into name/value pairs. getJwt decodes the value of the first matching
 * name. removeBlaizeJwt drops one entry, re-adds the rest and reports a Status.
 */
package it.taldalor.edicola.utils

import android.webkit.CookieManager

import com.auth0.android.jwt.DecodeException
import com.auth0.android.jwt.JWT

import timber.log.Timber

/**
 * This class provides the functionality to handle cookies from a CookieManager for Edicola app.
 *
 * @property url the URL for which the cookies are fetched.
 */
class CookieUtils(private val url: String) {
    private val cookieManager = CookieManager.getInstance()

    private fun separateCookie(receiver: String, separator: String): List<String> {
        return receiver.split(separator)
    }

    private fun getCookieString(): String {
        return cookieManager.getCookie(url)
    }

    private fun getCookieList(): List<String> {
        // If no cookie exists for url, the null from getCookie fails the non-null String return,
        // and the resulting NullPointerException yields an empty list.
        return try {
            val cookieString = getCookieString()
            separateCookie(cookieString, ";")
        } catch (e: NullPointerException) {
            e.printStackTrace()
            listOf()
        }
    }

    private fun getPairedCookieList(): List<Pair<String, String>> {
        return getCookieList().map {
            val pair = separateCookie(it, "=")
            // Entries keep the space after ';', so " b=2" gives the name " b". An entry with no
            // '=' makes pair[1] throw IndexOutOfBoundsException.
            Pair(pair[0], pair[1])
        }
    }

    /**
     * Walks index i recursively and re-reads the cookies at each step. Passing the end throws, and
     * removeBlaizeJwt maps that to JWT_NOT_FOUND.
     */
    private fun getCookieListWithoutJwt(cookieContainsJwt: String, i: Int = 0): List<String> {
        return try {
            val cookieList = getCookieList()
            if (cookieList[i].contains(cookieContainsJwt)) {
                cookieList - cookieList[i]
            } else {
                getCookieListWithoutJwt(cookieContainsJwt, i + 1)
            }
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
            throw IndexOutOfBoundsException()
        }
    }

    private fun addCookies(cookieList: List<String>) {
        cookieList.forEach {
            cookieManager.setCookie(url, "$it;", null)
        }
        //persisting the cookies
        cookieManager.flush()
    }

    private fun getSecondValueInPairList(value: String): String? {
        return try {
            // Names match by contains, so asking for "jwt" also matches a cookie named
            // "blaize_jwt".
            getPairedCookieList().firstOrNull() { it.first.contains(value) }?.second
        } catch (e: NullPointerException) {
            Timber.e("Token not found")
            e.printStackTrace()
            null
        }
    }

    fun getJwt(tokenName: String): JWT? {
        return try {
            val jwt = getSecondValueInPairList(tokenName)
            if (jwt != null) {
                JWT(jwt)
            } else {
                null
            }
        } catch (e: DecodeException) {
            e.printStackTrace()
            null
        }
    }

    fun removeBlaizeJwt(): Status {
        return try {
            val newCookieList = getCookieListWithoutJwt("blaize_jwt")
            // The remaining list is built before clearing, since removeAllCookies wipes cookies
            // for every host, not only url.
            cookieManager.removeAllCookies(null)
            addCookies(newCookieList)
            Status.JWT_DELETED
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is IndexOutOfBoundsException -> {
                    Status.JWT_NOT_FOUND
                }
                else -> {
                    Status.FAILURE
                }
            }
        }
    }

    enum class Status(val message: String) {
        FAILURE("An error occurred"),
        JWT_DELETED("JWT deleted successfully"),
        JWT_NOT_FOUND("JWT not found")
    }
}
