/*
 * Shows a promotional dialog at startup. showAsoBanner checks a stored preference flag and several
 * remote Settings values. Only when every check passes does it hand the message, three button
 * titles and two links to showAsoDialog, which wraps them in an AsoDialogFragment shown under the
 * tag "asoDialog".
 */
package it.taldalor.edicola.common

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import it.taldalor.edicola.ui.fragments.AsoDialogFragment
import it.taldalor.edicola.utils.PreferencesManager
import it.taldalor.edicola.utils.Settings

fun showAsoBanner(activity: FragmentActivity, settings: Settings) {
    // All four conditions must hold, and the startup counter may match either opening. For
    // example, with asoFirstOpening 3 and asoSecondOpening 10, a counter of 10 shows the dialog
    // and a counter of 4 does not.
    if (PreferencesManager.isAsoBannerToShow(activity) &&
            settings.asoIsEnabled &&
            settings.asoAppVersion == settings.appVersion &&
            (settings.asoFirstOpening == PreferencesManager.getStartupCounter(activity) ||
                    settings.asoSecondOpening == PreferencesManager.getStartupCounter(activity))) {
        showAsoDialog(activity, settings.asoMessage, settings.asoButton1Text, settings.asoButton2Text,
                settings.asoButton3Text, settings.asoButton1Link, settings.asoButton2Link)
    }
}

private fun showAsoDialog(activity: FragmentActivity, content: String, button1Title: String,
                          button2Title: String, button3Title: String, button1Link: String, button2Link: String) {
    val ft: FragmentTransaction = activity.supportFragmentManager.beginTransaction()
    val fragment: AsoDialogFragment = AsoDialogFragment.newInstance(content, button1Title,
            button2Title, button3Title, button1Link, button2Link)
    fragment.show(ft, "asoDialog")
}
