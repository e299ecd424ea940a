/*
 * Turns HTML into plain text with the platform Html parser, choosing the call by API level; null
 * input yields an empty string.
 */
package it.taldalor.edicola.common

import android.os.Build
import android.text.Html

fun stripTags(html: String?): String {
    return if (html != null) {
        when {
            Build.VERSION.SDK_INT >= 24 -> Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString()
            else -> Html.fromHtml(html).toString()
        }
    } else {
        ""
    }
}
