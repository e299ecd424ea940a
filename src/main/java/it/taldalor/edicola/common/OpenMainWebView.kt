/*
 * Starts the secondary page activity with its web view fragment for a URL, passing the URL and
 * both flags as keyed extras.
 */
package it.taldalor.edicola.common

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import it.taldalor.edicola.ui.activities.SecondaryPageActivity

fun AppCompatActivity.openMainWebView(url: String, browserRegexpDisabled: Boolean = false, fromPush: Boolean = false) {
    val intent = Intent(this, SecondaryPageActivity::class.java).apply {
        putExtra("content_fragment", "webview")
        putExtra("url", url)
        putExtra("browser_regexp_disabled", browserRegexpDisabled)
        putExtra("browser_from_push", fromPush)
    }
    startActivity(intent)
}
