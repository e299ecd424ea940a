/*
 * Writes a cookie into the WebView cookie store for the domain in the info map. A missing name,
 * path or domain skips the write.
 */
package it.taldalor.edicola.common

import android.webkit.CookieManager

fun setCookieFromInfo(cookieInfo: Map<String, String>, value: String, setExpired: Boolean = false) {
    val name = cookieInfo["name"] ?: ""
    val path = cookieInfo["path"] ?: ""
    val domain = cookieInfo["domain"] ?: ""
    val maxAge = if (cookieInfo["max_age"] != null) {
        cookieInfo["max_age"]!!.toInt()
    } else {
        0
    }
    var maxAgeStr = ""
    if (name == "" || path == "" || domain == "") {
        return
    }
    // Expiring wins over max_age, and a max_age of zero or less adds no Max-Age.
    if (setExpired) {
        maxAgeStr = "Max-Age=${-1000}"
    } else if (maxAge > 0) {
        maxAgeStr = "Max-Age=$maxAge"
    }
    val cookieString = "$name=$value;Path=$path;" + maxAgeStr
    CookieManager.getInstance().setCookie(domain, cookieString)
}
