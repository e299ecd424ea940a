/*
 * Suspending permission checks that return true or false, one for full ViewIssue objects and one
 * for CompactViewIssue objects.
 */
package it.taldalor.edicola.ui.interfaces

import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.models.view.ViewIssue

interface AuthIssueInterface {
    suspend fun checkIssuePermissions(issue: ViewIssue): Boolean
    suspend fun checkCompactViewIssuePermissions(compactViewIssue: CompactViewIssue): Boolean

}
