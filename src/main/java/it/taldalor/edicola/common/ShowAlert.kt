/*
 * Provides two non-cancelable alert dialogs for an activity: one with only OK, and one with a
 * close button plus a custom action button that hands a URL back to the caller.
 */
package it.taldalor.edicola.common

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import it.taldalor.edicola.R

/**
 * With closeOnDismiss, pressing OK finishes the activity; otherwise the dialog just closes.
 */
fun AppCompatActivity.showAlert(title: String, message: String, closeOnDismiss: Boolean = false) {
    val builder: androidx.appcompat.app.AlertDialog.Builder =
        androidx.appcompat.app.AlertDialog.Builder(this)
    builder.setTitle(title)
    builder.setMessage(message)
    builder.setCancelable(false)
    builder.setPositiveButton(R.string.ok) { di: DialogInterface, id: Int ->
        if (id == DialogInterface.BUTTON_POSITIVE && closeOnDismiss) {
            finish()
        }
    }
    val alert11: androidx.appcompat.app.AlertDialog = builder.create()
    alert11.show()
}


/**
 * The positive button always calls onClickPositive with url, whatever closeOnDismiss is, and only
 * the close button can finish the activity.
 */
fun AppCompatActivity.showAlertError(
    title: String,
    message: String,
    closeOnDismiss: Boolean = false,
    onClickPositive: (acceptURL: String) -> Unit,
    positiveButtonString: String,
    url: String
) {
    val builder: androidx.appcompat.app.AlertDialog.Builder =
        androidx.appcompat.app.AlertDialog.Builder(this)
    builder.setTitle(title)
    builder.setMessage(message)
    // The dialog is not cancelable, so it ends only through one of its two buttons.
    builder.setCancelable(false)
    builder.setNegativeButton(R.string.chiudi) { di: DialogInterface, id: Int ->
        if (id == DialogInterface.BUTTON_NEGATIVE && closeOnDismiss) {
            finish()
        }
    }
    builder.setPositiveButton(positiveButtonString) { di: DialogInterface, id: Int ->
        onClickPositive(url)
    }
    val alert11: androidx.appcompat.app.AlertDialog = builder.create()
    alert11.show()
}
