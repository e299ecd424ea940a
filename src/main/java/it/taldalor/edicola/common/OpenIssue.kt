/*
 * Opens a downloaded issue in the reader or sends an undownloaded one to a check screen. When
 * storage is short, it instead shows an alert that can broadcast a deep link to the memory
 * manager. checkIssuePermissions picks the path through the view model, and openIssue and the
 * alert are its direct endpoints.
 */
package it.taldalor.edicola.common

import android.content.Context
import android.content.DialogInterface
import android.text.Spanned
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import it.taldalor.edicola.R
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.edicola.ui.activities.CheckOpenIssueActivity
import it.taldalor.edicola.ui.activities.IssueReaderActivity
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver
import it.taldalor.edicola.utils.AppDeepLinks
import it.taldalor.edicola.viewmodels.CheckOpenIssueViewModel

fun Fragment.openIssue(issue: ViewIssue, from: String) {
    val readIntent = IssueReaderActivity.makeShowIssueIntent(context, issue, from)
    startActivity(readIntent)
}

/**
 * Order matters: a downloaded issue opens even when memory is low, and the memory check only
 * applies to issues not yet downloaded.
 */
fun Fragment.checkIssuePermissions(context: Context, issue: ViewIssue, viewModel: CheckOpenIssueViewModel, from: String) {
    when {

        viewModel.checkIsDownloaded(issue) -> {
            // Già scaricata, apre il reader
            openIssue(issue, from)
        }

        !viewModel.checkAvailableMemory() -> {
            // Fine spazio: messaggio con link al memory manager
            showNotEnoughMemoryAlert(context)
        }

        else -> {
            // Non è stata scaricata
            val checkIntent = CheckOpenIssueActivity.makeCheckIssueIntent(context, issue, from)

            startActivity(checkIntent)
        }

    }
}

fun showNotEnoughMemoryAlert(context: Context) {
    // The deep link is built before the dialog and is broadcast only from the negative button.
    val memoryManagerDeeplink = AppDeepLinks.createDeepLinkInvoke(AppDeepLinks.DEEP_LINK_TYPE_SHOW_MEMORY_MANAGER)
    val stringToConvert = context.getString(R.string.not_enough_space)
    // The message resource is parsed as HTML, so any markup in it is shown styled.
    val spanned: Spanned = convertToHtml(stringToConvert)
    val builder = AlertDialog.Builder(context)
    builder.setTitle(R.string.alert)
    builder.setMessage(spanned)
    builder.setCancelable(true)
    builder.setPositiveButton(R.string.ok) { di: DialogInterface, id: Int ->
        if (id == DialogInterface.BUTTON_POSITIVE) {
            di.dismiss()
        }
    }
    builder.setNegativeButton(R.string.memory_page_button) { di: DialogInterface, id: Int ->
        if (id == DialogInterface.BUTTON_NEGATIVE) {
            DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(context, memoryManagerDeeplink)
            di.dismiss()
        }
    }
    val dialog = builder.create()
    dialog.show()
}
