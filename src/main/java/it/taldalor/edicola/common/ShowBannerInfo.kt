/*
 * Shows an informational alert once, inside a time window set by the remote Settings.
 * showBannerInfo performs every check, and showBannerInfoAlert only builds a cancelable dialog
 * with a single OK button that dismisses it.
 */
package it.taldalor.edicola.common

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.utils.PreferencesManager
import it.taldalor.edicola.utils.Settings

fun showBannerInfo(context: Context) {
    val settings: Settings = DSApplication.settings
    if (!PreferencesManager.isBannerInfoShown(context)) {
        if (settings.isBannerInfoEnabled &&
                (settings.bannerInfoStart() != 0L) &&
                (settings.bannerInfoEnd() != 0L)) {
            // Start and end are in seconds and are scaled to milliseconds, so start 100 and end
            // 200 allow any current time from 100000 to 200000 ms inclusive.
            if ((System.currentTimeMillis() >= settings.bannerInfoStart() * 1000)
                    && (System.currentTimeMillis() <= settings.bannerInfoEnd() * 1000)) {
                // The shown flag is saved before the alert is built, so later calls skip the
                // alert.
                PreferencesManager.setBannerInfoShown(context, true)
                showBannerInfoAlert(context, settings.bannerInfoTitle(), settings.bannerInfoContent())
            }
        }
    }
}

private fun showBannerInfoAlert(context: Context, title: String?, content: String?) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(context)
    builder.setTitle(title)
    builder.setMessage(content)
    builder.setCancelable(true)
    builder.setPositiveButton(R.string.ok) { dialogInterface, i ->
        when (i) {
            DialogInterface.BUTTON_POSITIVE -> dialogInterface.dismiss()
        }
    }
    val dialog: AlertDialog = builder.create()
    dialog.show()
}
