/*
 * Drops the dash after a leading number: "12 - News" becomes "12 News".
 */
package it.taldalor.edicola.utils

fun normalizeArticleTitleForTwipe(title: String): String {
    return title.replace("(^[0-9]+)( ?\\- ?)(.*)".toRegex(),"$1 $3")
}
