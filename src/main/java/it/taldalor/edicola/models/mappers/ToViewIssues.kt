/*
 * Produces ViewIssue lists by two routes: from a remote Edition, passing each issue to toViewIssue
 * with the edition's own names, and from locally stored DownloadedIssue records.
 */
package it.taldalor.edicola.models.mappers

import it.taldalor.edicola.models.remote.Edition
import it.taldalor.edicola.models.store.DownloadedIssue
import it.taldalor.edicola.models.view.ViewIssue

fun Edition.toViewIssues(newsstandCodeName: String) : List<ViewIssue> {
    // A null issues list gives an empty result rather than failing.
    return issues?.map { issue ->
        toViewIssue(
            newspaper = newspaper,
            newspaperDescription = newspaper_description,
            edition = edition,
            editionDescription = edition_description,
            issue = issue,
            newsstandCodeName = newsstandCodeName
        )
    } ?: emptyList()
}

fun List<DownloadedIssue>.toViewIssues() : List<ViewIssue> {
    return map {
        // Stored records supply only local cover paths, so remote cover URLs, cover dimensions,
        // timestamp and position are set to empty or zero defaults.
        ViewIssue(
            newspaper = it.newspaper,
            newspaperDescription = it.newspaper_description,
            edition = it.edition,
            editionDescription = it.edition_description,
            issue = it.issue,
            issueDescription = it.issue_description,
            newsstandCodeName = it.newsstand_code_name,
            version = it.version,
            coverLow = "",
            coverLow2x = "",
            coverHigh = "",
            coverHigh2x = "",
            coverPath = it.cover_path,
            coverPathLow = it.cover_path_low,
            coverLocalHigh = "",
            coverLocalHigh2x = "",
            coverWidth = 0.0,
            coverHeight = 0.0,
            dttm = "",
            position = 0
        )
    }
}
