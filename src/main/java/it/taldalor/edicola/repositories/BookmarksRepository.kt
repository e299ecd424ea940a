/*
 * Reads, adds and deletes downloaded-issue bookmarks by handing each call straight to
 * ConfigurationDB. The database may be null, and then every call does nothing and returns null, or
 * false for a delete.
 */
package it.taldalor.edicola.repositories

import it.taldalor.edicola.db.ConfigurationDB
import it.taldalor.edicola.models.store.DownloadedIssueBookmark
import javax.inject.Inject

class BookmarksRepository @Inject constructor(
    private val db: ConfigurationDB?
) {

    fun getBookmark(newspaper: String, issue: String, edition: String): DownloadedIssueBookmark? {
        return db?.loadBookmark(newspaper, issue, edition)
    }

    fun addBookmark(downloadedIssueBookmark: DownloadedIssueBookmark): DownloadedIssueBookmark? {
        return db?.insertBookmark(downloadedIssueBookmark)
    }

    /**
     * A missing database gives false, the same as a delete that failed.
     */
    fun deleteBookmark(downloadedIssueBookmark: DownloadedIssueBookmark): Boolean {
        return db?.deleteBookmark(downloadedIssueBookmark)
            ?: false
    }

}
