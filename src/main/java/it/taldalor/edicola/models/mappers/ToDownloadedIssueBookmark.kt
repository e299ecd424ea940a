/*
 * Copies a flipper Bookmark's ID, newspaper, edition, issue and page into a
 * DownloadedIssueBookmark, as either an extension or a plain function.
 */
package it.taldalor.edicola.models.mappers

import it.taldalor.edicola.models.store.DownloadedIssueBookmark
import it.taldalor.flipper.models.Bookmark

/**
 * JvmName is needed because on the JVM this extension has the same signature as the top-level
 * function taking one Bookmark.
 */
@JvmName("bookmarkToDownloadedIssueBookmark") fun Bookmark.toDownloadedIssueBookmark(): DownloadedIssueBookmark = toDownloadedIssueBookmark(this)

fun toDownloadedIssueBookmark(bookmark: Bookmark): DownloadedIssueBookmark = DownloadedIssueBookmark(
    bookmark.ID,
    bookmark.newspaper,
    bookmark.edition,
    bookmark.issue,
    bookmark.page
)
