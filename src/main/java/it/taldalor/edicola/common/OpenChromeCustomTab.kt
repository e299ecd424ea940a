/*
 * Opens a URL in a Custom Tab with default builder settings. Any exception from the launch is
 * logged and swallowed, so the caller sees no failure.
 */
package it.taldalor.edicola.common

import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import timber.log.Timber

fun AppCompatActivity.openChromeCustomTab(url: String) {
    val builder = CustomTabsIntent.Builder()
    val customTabsIntent = builder.build()

    try {
        customTabsIntent.launchUrl(this, Uri.parse(url))
    } catch (e: Exception) {
        Timber.e("Error launching external browser - %s", e.message)
    }
}
