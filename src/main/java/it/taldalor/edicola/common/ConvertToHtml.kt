/*
 * Parses an HTML string into styled text, with compact mode on API 24 and up and the older
 * one-argument call below that.
 */
package it.taldalor.edicola.common

import android.os.Build
import android.text.Html
import android.text.Spanned

fun convertToHtml(stringToConvert: String): Spanned {
    val spanned: Spanned

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        spanned = Html.fromHtml(stringToConvert, Html.FROM_HTML_MODE_COMPACT)
    } else {
        spanned = Html.fromHtml(stringToConvert)
    }

    return spanned
}
