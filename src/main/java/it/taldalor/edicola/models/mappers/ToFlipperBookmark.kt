/*
 * Builds flipper Bookmark objects either from a stored DownloadedIssueBookmark, copying its ID and
 * location fields, or from a Timone, pointing at page "0" of that issue.
 */
package it.taldalor.edicola.models.mappers

import it.taldalor.edicola.models.store.DownloadedIssueBookmark
import it.taldalor.flipper.models.Bookmark
import it.taldalor.flipper.models.Timone

/**
 * JvmName avoids a JVM signature clash with the top-level overload taking a
 * DownloadedIssueBookmark.
 */
@JvmName("downloadedIssueBookmarkToFlipperBookmark") fun DownloadedIssueBookmark.toFlipperBookmark(): Bookmark = toFlipperBookmark(this)

fun toFlipperBookmark(downloadedIssueBookmark: DownloadedIssueBookmark): Bookmark {
    val b = Bookmark()
    b.ID = downloadedIssueBookmark.ID
    b.newspaper = downloadedIssueBookmark.newspaper
    b.issue = downloadedIssueBookmark.issue
    b.edition = downloadedIssueBookmark.edition
    b.page = downloadedIssueBookmark.page
    return b
}

/**
 * No ID is set here, so the bookmark keeps whatever ID Bookmark() starts with.
 */
fun toFlipperBookmark(timone: Timone): Bookmark {
    val b = Bookmark()
    b.newspaper = timone.newspaper
    b.issue = timone.issue
    b.edition = timone.edition
    b.page = "0"
    return b
}
