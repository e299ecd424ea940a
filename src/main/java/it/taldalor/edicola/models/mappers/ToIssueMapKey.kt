/*
 * Builds one string key for an issue as newspaper/edition/issue, so a ViewIssue and a
 * CompactViewIssue with the same three codes yield equal keys.
 */
package it.taldalor.edicola.models.mappers

import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.models.view.ViewIssue

fun ViewIssue.toIssueMapKey() : String {
    return toIssueMapKey(newspaper, edition, issue)
}

fun CompactViewIssue.toIssueMapKey() : String {
    return toIssueMapKey(newspaper, edition, issue)
}

fun toIssueMapKey(newspaper: String, edition: String, issue: String) : String {
    return "$newspaper/$edition/$issue"
}
