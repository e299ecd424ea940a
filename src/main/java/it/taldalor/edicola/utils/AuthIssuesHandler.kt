package it.taldalor.edicola.utils

import android.app.Application
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.models.view.ViewIssue

/** Decides whether the user may open an issue that is not on the device. */
abstract class AuthIssuesHandler(val application: Application) {

    abstract suspend fun checkIssuePermissions(issue: ViewIssue): Boolean

    abstract suspend fun checkCompactViewIssuePermissions(compactViewIssue: CompactViewIssue?): Boolean
}
