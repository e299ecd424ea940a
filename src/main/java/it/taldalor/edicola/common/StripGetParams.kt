/*
 * Cuts a URL at its first ?, so a?b=1 becomes a.
 */
package it.taldalor.edicola.common

fun stripGetParams(url: String): String {
    var strippedUrl = url
    if (strippedUrl.contains("?")) {
        strippedUrl = strippedUrl.substring(0, url.indexOf("?"))
    }
    return strippedUrl
}
