/*
 * Builds a ViewIssue from one remote Issue plus newspaper and edition context supplied by the
 * caller. Missing cover fields and the timestamp become empty strings, missing dimensions 0.0 and
 * missing position 0. coverPath and coverPathLow are always left empty here; only the
 * downloaded-issue mapper fills them.
 */
package it.taldalor.edicola.models.mappers

import it.taldalor.edicola.models.remote.Issue
import it.taldalor.edicola.models.view.ViewIssue

fun toViewIssue(
    newspaper: String,
    newspaperDescription: String,
    edition: String,
    editionDescription: String,
    issue: Issue,
    newsstandCodeName: String,
) : ViewIssue = ViewIssue(
    newspaper = newspaper,
    newspaperDescription = newspaperDescription,
    edition = edition,
    editionDescription = editionDescription,
    issue = issue.issue,
    issueDescription = issue.issue_description,
    newsstandCodeName = newsstandCodeName,
    version = issue.version,
    coverLow = issue.cover_low.orEmpty(),
    coverLow2x = issue.cover_low_2x.orEmpty(),
    coverHigh = issue.cover_high.orEmpty(),
    coverHigh2x = issue.cover_high_2x.orEmpty(),
    coverPath = "",
    coverPathLow = "",
    coverLocalHigh = issue.cover_local_high.orEmpty(),
    coverLocalHigh2x = issue.cover_local_high_2x.orEmpty(),
    coverWidth = issue.cover_width ?: 0.0,
    coverHeight = issue.cover_height ?: 0.0,
    dttm = issue.dttm.orEmpty(),
    position = issue.position ?: 0,
)
