/*
 * Stores the app's local records in one SQLite database with four tables: downloaded issues, one
 * page bookmark per issue, favorite articles and a per-edition table of days and enabled settings.
 * Callers get the single helper through getInstance, whose first call fixes the database name and
 * three of the table names from the application settings; the memory table name is a constant.
 * Each public method opens the database through readableDatabase or writableDatabase, runs one or
 * a few statements and maps cursor rows into model objects via fillDownloadedIssue or
 * fillFavorite. Many methods close the database before returning, so the next call reopens it.
 * Deleting an issue first removes its bookmark.
 */
package it.taldalor.edicola.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.models.store.DownloadedIssue
import it.taldalor.edicola.models.store.DownloadedIssueBookmark
import it.taldalor.edicola.models.store.FavoriteArticle
import it.taldalor.edicola.models.store.MemoryItem

import java.util.LinkedList

import timber.log.Timber

/**
 * The constructor is protected, so code outside this class and its subclasses gets an instance
 * only through getInstance.
 */
class ConfigurationDB protected constructor(context: Context?, dbName: String, issuesTableName: String, bookmarksTableName: String, favoritesTableName: String) : SQLiteOpenHelper(context, dbName, null, DATABASE_VERSION) {

    /**
     * Table names are put straight into SQL text, so each must be a valid SQLite identifier; they
     * stay fixed for the life of the instance.
     */
    val issuesTableName: String
    val bookmarksTableName: String
    val favoritesTableName: String


    /**
     * IF NOT EXISTS lets both onCreate and onUpgrade call this without failing when the table is
     * already there.
     */
    private fun createFavoritesTable(db: SQLiteDatabase) {
        val sql = "CREATE TABLE IF NOT EXISTS $favoritesTableName" +
                " ( " +
                "ID                    INTEGER        PRIMARY KEY AUTOINCREMENT, " +
                "pathDB                TEXT, " +
                "issue                 TEXT, " +
                "issue_description     TEXT, " +
                "newspaper             TEXT, " +
                "newspaper_description TEXT, " +
                "edition               TEXT, " +
                "edition_description   TEXT, " +
                "version               TEXT, " +
                "page                  TEXT, " +
                "article_id            TEXT, " +
                "headline              TEXT, " +
                "subhead               TEXT, " +
                "subheading            TEXT, " +
                "title                 TEXT, " +
                "signature             TEXT, " +
                "text                  TEXT, " +
                "path_image            TEXT, " +
                "section               TEXT, " +
                "read                  INTEGER " +
                ");"
        // page is declared TEXT, so loadFavorites casts it to INTEGER for numeric sorting and
        // fillFavorite reads it back with getInt.
        db.execSQL(sql)
    }

    /**
     * The composite primary key allows at most one row per newspaper and edition pair, so a second
     * insert of the same pair fails.
     */
    private fun createMemoryTable(db: SQLiteDatabase) {
        val sql = "CREATE TABLE IF NOT EXISTS " + TABLE_MEMORY + " ( " +
                "newspaper              TEXT, " +
                "newspaper_description  TEXT, " +
                "edition                TEXT, " +
                "edition_description    TEXT, " +
                "enabled                INTEGER, " +
                "days                   INTEGER, " +
                " PRIMARY KEY (newspaper, edition));"
        db.execSQL(sql)
    }

    /**
     * Runs once, when the database file has no tables yet. Every statement uses IF NOT EXISTS, so
     * the order of the four creations does not matter.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // This schema has no relayout column; fillDownloadedIssue falls back to false when it is
        // missing, and onUpgrade adds it.
        val sql = "CREATE TABLE  IF NOT EXISTS $issuesTableName" +
                " ( " +
                "ID                    INTEGER        PRIMARY KEY AUTOINCREMENT, " +
                "cover_path            TEXT, " +
                "cover_path_low        TEXT, " +
                "newspaper             TEXT, " +
                "newspaper_description TEXT, " +
                "issue                 TEXT, " +
                "issue_description     TEXT, " +
                "edition               TEXT, " +
                "edition_description   TEXT, " +
                "version               TEXT, " +
                " downloaded_date       REAL, " +
                "newsstand_code_name   TEXT " +
                ");"
        // Bookmarks are tied to an issue only by matching text values; there is no foreign key, so
        // deleteDownloadedIssue removes the bookmark explicitly.
        val bookmark = "CREATE TABLE IF NOT EXISTS $bookmarksTableName" +
                " ( " +
                "ID        INTEGER        PRIMARY KEY AUTOINCREMENT, " +
                "newspaper TEXT, " +
                "edition   TEXT, " +
                "issue     TEXT, " +
                "page      TEXT " +
                " );"
        createFavoritesTable(db)
        db.execSQL(sql)
        db.execSQL(bookmark)
        createMemoryTable(db)
    }

    // An empty result set is enough to read the table's column names
    private fun existsColumnInTable(inDatabase: SQLiteDatabase, inTable: String, columnToCheck: String): Boolean {
        // Stays false when the query throws, for example when the table does not exist, so
        // onUpgrade then tries the ALTER.
        var exists = false
        var cursor: Cursor? = null
        try {
            cursor = inDatabase.rawQuery("SELECT * FROM $inTable LIMIT 0", null)
            if (cursor != null) {
                // getColumnIndex returns -1 for an unknown name, so any index of 0 or more means
                // the column exists.
                exists = cursor.getColumnIndex(columnToCheck) >= 0
            }
        } catch (e: Exception) {
            cursor?.close()
        } finally {
            cursor?.close()
        }
        return exists
    }

    /**
     * Runs when the stored schema version is lower than DATABASE_VERSION. It ignores oldVersion
     * and newVersion and checks each column directly, so it works from any earlier version. All
     * three ALTERs share one try, so if one throws, the ones after it are skipped and the error is
     * only printed. The favorites and memory tables are then created if they are missing.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        try {
            if (!existsColumnInTable(db, issuesTableName, "relayout")) {
                db.execSQL("ALTER TABLE " + issuesTableName + " ADD relayout INTEGER")
            }
            if (!existsColumnInTable(db, issuesTableName, "downloaded_date")) {
                db.execSQL("ALTER TABLE " + issuesTableName + " ADD downloaded_date REAL")
            }
            if (!existsColumnInTable(db, issuesTableName, "newsstand_code_name")) {
                db.execSQL("ALTER TABLE " + issuesTableName + " ADD newsstand_code_name TEXT")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        createFavoritesTable(db)
        createMemoryTable(db)
    }

    /**
     * Rows come newest first by comparing issue as text. For example, "20240102" sorts before
     * "20231231" only because both strings have the same length and format.
     */
    fun getDownloadedIssues(newspaper: String, edition: String): LinkedList<DownloadedIssue> {
        val issues = LinkedList<DownloadedIssue>()
        val db = this.readableDatabase
        // Values are bound as ? parameters; only the table name is put into the text.
        val cursor = db.rawQuery("SELECT * FROM $issuesTableName WHERE newspaper = ? AND edition = ? ORDER BY issue DESC", arrayOf(newspaper, edition))
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val downloaded_issue = fillDownloadedIssue(cursor)
                Timber.d("getDownloadedIssue: $downloaded_issue")
                issues.add(downloaded_issue)
            } while (cursor.moveToNext())
        }
        cursor?.close()
        db.close()
        return issues
    }

    fun getEditionDownloadedIssues(newspaper: String, edition: String): List<DownloadedIssue> {
        val issues: MutableList<DownloadedIssue> = ArrayList()
        val db = this.readableDatabase
        // Sorting by newspaper is constant within this filter, so the row order is whatever SQLite
        // returns. Each result is marked archived.
        val cursor = db.rawQuery("SELECT * FROM $issuesTableName WHERE newspaper = ? AND edition = ? ORDER BY newspaper DESC", arrayOf(newspaper, edition))
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val downloaded_issue = fillDownloadedIssue(cursor)
                downloaded_issue.archived = true
                Timber.d("getEditionDownloadedIssues: $downloaded_issue")
                issues.add(downloaded_issue)
            } while (cursor.moveToNext())
        }
        cursor?.close()
        db.close()
        return issues
    }

    /**
     * Recomputed on every access: it runs a full query over all newspapers and editions and closes
     * the database each time.
     */
    val allDownloadedIssues: List<DownloadedIssue>
        get() {
            val issues: MutableList<DownloadedIssue> = ArrayList()
            val db = this.readableDatabase
            val cursor = db.rawQuery("SELECT * FROM $issuesTableName ORDER BY issue DESC", arrayOf())
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val downloaded_issue = fillDownloadedIssue(cursor)
                    downloaded_issue.archived = true
                    Timber.d("getAllDownloadedIssues: $downloaded_issue")
                    issues.add(downloaded_issue)
                } while (cursor.moveToNext())
            }
            cursor?.close()
            db.close()
            return issues
        }

    /**
     * Counts the rows that match the issue, newspaper and edition, so duplicate rows still give
     * true. use closes the database on both exit paths.
     */
    fun isArchived(issue: DownloadedIssue): Boolean {
        val db = this.readableDatabase
        val query = "SELECT COUNT(*) as Conteggio FROM $issuesTableName WHERE issue = ? AND newspaper = ? AND edition = ?"
        return db.use {
            val cursor = it.rawQuery(query, arrayOf(issue.issue, issue.newspaper, issue.edition))
            if (cursor != null && cursor.moveToFirst()) {
                // The alias Conteggio in the query names the single count column, so the lookup by
                // name works.
                val indexColumn = cursor.getColumnIndexOrThrow("Conteggio")
                return@use cursor.getInt(indexColumn) > 0
            }
            cursor.close()
            false
        }
    }

    /**
     * Removes the bookmark first. loadBookmark and deleteBookmark each close the database, so
     * writableDatabase reopens it for the delete. Returns true even when no row matched.
     */
    fun deleteDownloadedIssue(newspaper: String, edition: String, issue: String): Boolean {
        // loadBookmark takes newspaper, issue, edition in that order, which differs from this
        // method's parameter order. Only the first matching bookmark is loaded and deleted.
        val bookmark = loadBookmark(newspaper, issue, edition)
        if (bookmark != null) {
            deleteBookmark(bookmark)
        }
        val db = writableDatabase
        db.execSQL("DELETE FROM $issuesTableName WHERE newspaper = ? AND edition = ? AND issue = ?", arrayOf(newspaper, edition, issue))
        Timber.d("deleteDownloadedIssue: $newspaper - $edition - $issue")
        return true
    }

    /**
     * Deletes by the row ID that fillDownloadedIssue read. An issue that was never loaded from the
     * table therefore matches nothing; its bookmark is still looked up by newspaper, issue and
     * edition.
     */
    fun deleteDownloadedIssue(downloadedIssue: DownloadedIssue): Boolean {
        val bookmark = loadBookmark(downloadedIssue.newspaper, downloadedIssue.issue, downloadedIssue.edition)
        if (bookmark != null) {
            deleteBookmark(bookmark)
        }
        val db = writableDatabase
        db.execSQL("DELETE FROM $issuesTableName WHERE ID = ?", arrayOf(downloadedIssue.ID))
        Timber.d("deleteDownloadedIssue: $downloadedIssue")
        return true
    }

    /**
     * Copies only the descriptive fields and the version from newIssue onto the row of
     * oldIssue.ID. The newspaper, edition, issue and download metadata stay as they were.
     */
    fun updateDownloadedIssue(oldIssue: DownloadedIssue, newIssue: DownloadedIssue): Boolean {
        val db = writableDatabase
        val cv = ContentValues()
        cv.put("cover_path_low", newIssue.cover_path_low)
        cv.put("cover_path", newIssue.cover_path)
        cv.put("newspaper_description", newIssue.newspaper_description)
        cv.put("edition_description", newIssue.edition_description)
        cv.put("issue_description", newIssue.issue_description)
        cv.put("version", newIssue.version)
        // SQLite column names are case-insensitive, so "id" matches the ID column.
        db.update(issuesTableName, cv, "id=" + oldIssue.ID, null)
        return true
    }

    /**
     * Takes the alphabetically first newspaper and, within it, the highest issue text. LIMIT 1
     * means the loop body runs at most once. Returns null on an empty table.
     */
    val firstDownloadedIssue: DownloadedIssue?
        get() {
            var downloaded_issue: DownloadedIssue? = null
            val db = this.readableDatabase
            val cursor = db.rawQuery("SELECT * FROM $issuesTableName ORDER BY newspaper, issue DESC LIMIT 1", arrayOf())
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    downloaded_issue = fillDownloadedIssue(cursor)
                    Timber.d("getDownloadedIssue: $downloaded_issue")
                } while (cursor.moveToNext())
            }
            cursor?.close()
            db.close()
            return downloaded_issue
        }

    fun getDownloadedIssue(newspaper: String, edition: String, issue: String): DownloadedIssue? {
        var downloaded_issue: DownloadedIssue? = null
        val db = this.readableDatabase
        // If duplicates exist, only the first row returned is used.
        val cursor = db.rawQuery("SELECT * FROM $issuesTableName WHERE newspaper = ? AND issue = ? AND edition = ?", arrayOf(newspaper, issue, edition))
        if (cursor != null && cursor.moveToFirst()) {
            downloaded_issue = fillDownloadedIssue(cursor)
        }
        cursor?.close()
        db.close()
        Timber.d("getDownloadedIssue: $downloaded_issue")
        return downloaded_issue
    }

    /**
     * relayout is not written, so new rows have it NULL, and fillDownloadedIssue reads that as
     * false through getInt returning 0. The row id from insert is only logged and the method
     * returns true either way.
     */
    fun insertDownloadedIssue(downloadedIssue: DownloadedIssue): Boolean {
        val db = writableDatabase
        val cv = ContentValues()
        cv.put("cover_path_low", downloadedIssue.cover_path_low)
        cv.put("cover_path", downloadedIssue.cover_path)
        cv.put("newspaper", downloadedIssue.newspaper)
        cv.put("newspaper_description", downloadedIssue.newspaper_description)
        cv.put("edition", downloadedIssue.edition)
        cv.put("edition_description", downloadedIssue.edition_description)
        cv.put("issue", downloadedIssue.issue)
        cv.put("issue_description", downloadedIssue.issue_description)
        cv.put("version", downloadedIssue.version)
        cv.put("downloaded_date", downloadedIssue.downloaded_date)
        cv.put("newsstand_code_name", downloadedIssue.newsstand_code_name)
        // SQLiteDatabase.insert returns -1 instead of throwing when the insert fails.
        val result = db.insert(issuesTableName, null, cv)
        db.close()
        Timber.d("insertDownloadedIssue: $downloadedIssue - $result")
        return true
    }

    /**
     * Sets the same date and code on every issue row of the newspaper and edition, not on a single
     * issue. The two statements run separately, without a transaction.
     */
    fun updateDownloadedIssue(downloaded_date: Long, newsstand_code_name: String, newspaper: String, edition: String) {
        val db = this.readableDatabase
        db.execSQL("UPDATE $issuesTableName SET downloaded_date = ? WHERE newspaper = ? AND edition = ?", arrayOf(downloaded_date, newspaper, edition))
        db.execSQL("UPDATE $issuesTableName SET newsstand_code_name = ? WHERE newspaper = ? AND edition = ?", arrayOf(newsstand_code_name, newspaper, edition))
    }


    /**
     * Maps the current cursor row without moving the cursor. Description and cover fields turn
     * NULL into an empty string. Columns that older schemas may lack (relayout, downloaded_date,
     * newsstand_code_name) fall back to false, 0 or an empty string when getColumnIndexOrThrow
     * throws IllegalArgumentException.
     */
    private fun fillDownloadedIssue(cursor: Cursor): DownloadedIssue {
        val downloaded_issue = DownloadedIssue()
        downloaded_issue.ID = cursor.getInt(cursor.getColumnIndexOrThrow("ID"))
        downloaded_issue.newspaper = cursor.getString(cursor.getColumnIndexOrThrow("newspaper"))
        downloaded_issue.newspaper_description = cursor.getString(cursor.getColumnIndexOrThrow("newspaper_description"))
                ?: ""
        downloaded_issue.edition = cursor.getString(cursor.getColumnIndexOrThrow("edition"))
        downloaded_issue.edition_description = cursor.getString(cursor.getColumnIndexOrThrow("edition_description"))
                ?: ""
        downloaded_issue.issue = cursor.getString(cursor.getColumnIndexOrThrow("issue"))
        downloaded_issue.issue_description = cursor.getString(cursor.getColumnIndexOrThrow("issue_description"))
                ?: ""
        downloaded_issue.version = cursor.getString(cursor.getColumnIndexOrThrow("version"))
        downloaded_issue.cover_path = cursor.getString(cursor.getColumnIndexOrThrow("cover_path")) ?: ""
        downloaded_issue.cover_path_low = cursor.getString(cursor.getColumnIndexOrThrow("cover_path_low")) ?: ""
        try {
            // Only the stored value 1 counts as true; NULL reads as 0, and any other number is
            // false.
            downloaded_issue.relayout = cursor.getInt(cursor.getColumnIndexOrThrow("relayout")) == 1
        } catch (e: IllegalArgumentException) {
            Timber.d(e)
            downloaded_issue.relayout = false
        }
        try {
            downloaded_issue.downloaded_date = cursor.getLong(cursor.getColumnIndexOrThrow("downloaded_date"))
        } catch (e: IllegalArgumentException) {
            Timber.d(e)
            downloaded_issue.downloaded_date = 0
        }
        // Both a NullPointerException and a missing column end with an empty string.
        try {
            downloaded_issue.newsstand_code_name = cursor.getString(cursor.getColumnIndexOrThrow("newsstand_code_name"))
        } catch (e: NullPointerException) {
            Timber.d(e)
            downloaded_issue.newsstand_code_name = ""
        } catch (e: IllegalArgumentException) {
            Timber.d(e)
            downloaded_issue.newsstand_code_name = ""
        }
        // Every row read from this table is flagged as archived and as coming from the archive,
        // whichever query loaded it.
        downloaded_issue.archived = true
        downloaded_issue.fromArchive = true
        return downloaded_issue
    }

    /**
     * Matches only on ID, so the bookmark must come from loadBookmark or insertBookmark. Returns
     * false when execSQL throws an SQLException. The database is closed in all cases.
     */
    fun deleteBookmark(bookmark: DownloadedIssueBookmark): Boolean {
        val sql = "DELETE FROM $bookmarksTableName WHERE ID = ?"
        val db = writableDatabase
        return try {
            db.execSQL(sql, arrayOf(bookmark.ID.toString()))
            true
        } catch (e: SQLException) {
            false
        } finally {
            db.close()
        }
    }

    /**
     * Returns null when no row matches. If a column lookup throws, the exception is logged and
     * null is returned, and in that case the close calls below are skipped.
     */
    fun loadBookmark(newspaper: String?, issue: String?, edition: String?): DownloadedIssueBookmark? {
        var bookmark: DownloadedIssueBookmark? = null
        try {
            val db = this.readableDatabase
            val cursor = db.rawQuery("SELECT * FROM $bookmarksTableName WHERE newspaper = ? AND issue = ? AND edition = ?", arrayOf(newspaper, issue, edition))
            if (cursor != null && cursor.moveToFirst()) {
                val temp = DownloadedIssueBookmark()
                bookmark = temp
                temp.edition = cursor.getString(cursor.getColumnIndexOrThrow("edition"))
                temp.page = cursor.getString(cursor.getColumnIndexOrThrow("page"))
                temp.newspaper = cursor.getString(cursor.getColumnIndexOrThrow("newspaper"))
                temp.issue = cursor.getString(cursor.getColumnIndexOrThrow("issue"))
                temp.ID = cursor.getInt(cursor.getColumnIndexOrThrow("ID"))
            }
            cursor?.close()
            db.close()
        } catch (e: IllegalArgumentException) {
            Timber.d(e)
        }
        return bookmark
    }

    /**
     * Writes the new rowid back into the bookmark and returns the same object. If the insert
     * fails, the ID becomes -1 because SQLiteDatabase.insert returns -1.
     */
    fun insertBookmark(bookmark: DownloadedIssueBookmark): DownloadedIssueBookmark {
        val db = writableDatabase
        val cv = ContentValues()
        cv.put("newspaper", bookmark.newspaper)
        cv.put("edition", bookmark.edition)
        cv.put("issue", bookmark.issue)
        cv.put("page", bookmark.page)
        bookmark.ID = db.insert(bookmarksTableName, null, cv).toInt()
        db.close()
        Timber.d("insertBookmark: newspaper: " + bookmark.newspaper + " edition: " + bookmark.edition + " issue: " + bookmark.issue + " page: " + bookmark.page)
        return bookmark
    }

    /**
     * New favorites always start unread (read = 0). The article's page_number is stored in the
     * TEXT page column. The method returns true whether or not the insert succeeded.
     */
    fun insertFavorite(favoriteArticle: FavoriteArticle): Boolean {
        val db = writableDatabase
        val cv = ContentValues()
        cv.put("pathDB", favoriteArticle.pathDB)
        cv.put("newspaper", favoriteArticle.newspaper)
        cv.put("newspaper_description", favoriteArticle.newspaper_description)
        cv.put("edition", favoriteArticle.edition)
        cv.put("edition_description", favoriteArticle.edition_description)
        cv.put("issue", favoriteArticle.issue)
        cv.put("issue_description", favoriteArticle.issue_description)
        cv.put("version", favoriteArticle.version)
        cv.put("article_id", favoriteArticle.article_id)
        cv.put("text", favoriteArticle.text)
        cv.put("headline", favoriteArticle.headline)
        cv.put("subheading", favoriteArticle.subheading)
        cv.put("subhead", favoriteArticle.subhead)
        cv.put("path_image", favoriteArticle.path_image)
        cv.put("signature", favoriteArticle.signature)
        cv.put("read", 0)
        cv.put("section", favoriteArticle.section)
        cv.put("page", favoriteArticle.page_number)
        db.insert(favoritesTableName, null, cv)
        db.close()
        Timber.d("insertFavorite: $favoriteArticle")
        return true
    }

    /**
     * Removes every row that matches all five of these fields, including the version. The database
     * is closed afterwards, and any exception gives false.
     */
    fun deleteFavorite(favoriteArticle: FavoriteArticle): Boolean {
        val sql = "DELETE FROM " + favoritesTableName + " WHERE article_id = ? AND newspaper = ? AND edition = ?" +
                " AND issue = ? AND version = ?"
        val db = writableDatabase
        return try {
            db.execSQL(sql, arrayOf(favoriteArticle.article_id.toString(), favoriteArticle.newspaper, favoriteArticle.edition, favoriteArticle.issue, favoriteArticle.version))
            true
        } catch (e: Exception) {
            false
        } finally {
            db.close()
        }
    }

    /**
     * Sorts by newspaper, edition and issue, all descending, then by page as a number. With the
     * cast, "2" sorts before "10"; compared as text, "10" would come first.
     */
    fun loadFavorites(): LinkedList<FavoriteArticle> {
        val results = LinkedList<FavoriteArticle>()
        val sql = "SELECT * FROM " + favoritesTableName + " ORDER BY newspaper DESC, edition DESC, issue DESC, CAST(page AS INTEGER) ASC"
        val db = this.readableDatabase
        val cursor = db.rawQuery(sql, arrayOf())
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // In a do-while, continue jumps to the while condition, so a row that fillFavorite
                // cannot map is skipped and the cursor still advances.
                val f = fillFavorite(cursor) ?: continue
                results.add(f)
            } while (cursor.moveToNext())
        }
        db.close()
        cursor?.close()
        return results
    }


    /**
     * Does not filter on version, so it removes the favorite for every stored version of that
     * issue.
     */
    fun deleteFavorite(issue: String, newspaper: String, edition: String, art_id: String) {
        val sql = "DELETE FROM " + favoritesTableName + "  WHERE issue = ? AND newspaper = ? AND edition = ? AND article_id = ?"
        val db = this.readableDatabase
        db.execSQL(sql, arrayOf(issue, newspaper, edition, art_id))
    }


    /**
     * Targets one row by its internal ID, so the FavoriteArticle must have been loaded through
     * fillFavorite. It stores 1 or 0.
     */
    fun setFavoriteRead(favoriteArticle: FavoriteArticle, read: Boolean) {
        val db = this.readableDatabase
        db.execSQL("UPDATE  $favoritesTableName  " +
                "SET read=" + (if (read) 1 else 0) + " WHERE id=" + favoriteArticle.ID + ";")
    }

    /**
     * Matches only on article_id, so every saved row with that id in any newspaper or issue gets
     * the given read value as passed.
     */
    fun setFavoriteUnread(read: String, id: String) {
        val db = this.readableDatabase
        db.execSQL("UPDATE  $favoritesTableName  " +
                "SET read=? WHERE article_id=?;", arrayOf(read, id))
    }


    /**
     * A favorite counts as present when at least one row matches all five fields. moveToFirst
     * returns true exactly when the result has a row.
     */
    fun isFavoriteInArchive(favoriteArticle: FavoriteArticle): Boolean {
        val sql = "SELECT ID FROM $favoritesTableName WHERE article_id = ? AND newspaper = ? AND edition = ? " +
                "AND issue = ? AND version = ?"
        val db = this.readableDatabase
        val cursor = db.rawQuery(sql, arrayOf(favoriteArticle.article_id.toString(), favoriteArticle.newspaper, favoriteArticle.edition, favoriteArticle.issue, favoriteArticle.version))
        return if (cursor != null) {
            try {
                // The inner return exits the method directly; the finally block still closes the
                // database and the cursor.
                return try {
                    cursor.moveToFirst()
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            } finally {
                db.close()
                cursor.close()
            }
        } else {
            db.close()
            false
        }
    }

    /**
     * Required columns use getColumnIndexOrThrow; if any is missing, the whole row becomes null.
     * Optional text columns map NULL to an empty string.
     */
    private fun fillFavorite(cursor: Cursor): FavoriteArticle? {
        return try {
            val f = FavoriteArticle()
            f.ID = cursor.getInt(cursor.getColumnIndexOrThrow("ID"))
            f.article_id = cursor.getInt(cursor.getColumnIndexOrThrow("article_id"))
            f.newspaper = cursor.getString(cursor.getColumnIndexOrThrow("newspaper"))
            f.newspaper_description = cursor.getString(cursor.getColumnIndexOrThrow("newspaper_description"))
            f.edition = cursor.getString(cursor.getColumnIndexOrThrow("edition"))
            f.edition_description = cursor.getString(cursor.getColumnIndexOrThrow("edition_description"))
            f.issue = cursor.getString(cursor.getColumnIndexOrThrow("issue"))
            f.issue_description = cursor.getString(cursor.getColumnIndexOrThrow("issue_description"))
            f.version = cursor.getString(cursor.getColumnIndexOrThrow("version"))
            var index = cursor.getColumnIndex("path_image")
            // Checking isNull before getString keeps a NULL cell from reaching the non-empty
            // field; the elvis also covers a null from getString.
            f.path_image = (if (cursor.isNull(index)) null else cursor.getString(index)) ?: ""
            f.pathDB = cursor.getString(cursor.getColumnIndexOrThrow("pathDB"))
            index = cursor.getColumnIndex("text")
            f.text = (if (cursor.isNull(index)) null else cursor.getString(index)) ?: ""
            index = cursor.getColumnIndex("headline")
            f.headline = (if (cursor.isNull(index)) null else cursor.getString(index)) ?: ""
            index = cursor.getColumnIndex("subhead")
            f.subhead = (if (cursor.isNull(index)) null else cursor.getString(index)) ?: ""
            index = cursor.getColumnIndex("subheading")
            f.subheading = (if (cursor.isNull(index)) null else cursor.getString(index)) ?: ""
            index = cursor.getColumnIndex("signature")
            f.signature = (if (cursor.isNull(index)) null else cursor.getString(index)) ?: ""
            index = cursor.getColumnIndex("section")
            f.section = if (cursor.isNull(index)) "" else cursor.getString(index)?: ""
            // page is stored as TEXT, and getInt converts it. Text that is not numeric would read
            // as 0 on Android's SQLite cursor.
            f.page_number = cursor.getInt(cursor.getColumnIndexOrThrow("page"))
            // Only 1 counts as read; insertFavorite starts the value at 0.
            f.read = cursor.getInt(cursor.getColumnIndexOrThrow("read")) == 1
            f
        } catch (e: IllegalArgumentException) {
            Timber.d(e)
            null
        }
    }

    /**
     * Updates the existing row for this newspaper and edition. If none exists, nothing changes;
     * the row must first be created with insertMemoryItem.
     */
    fun updateMemoryItem(memoryItem: MemoryItem, days: Int, enabled: Boolean) {
        val db = readableDatabase
        db.execSQL("UPDATE $TABLE_MEMORY SET days = ?, enabled = ? WHERE newspaper = ? AND edition = ?",
                arrayOf(days, if (enabled) 1 else 0, memoryItem.newspaper, memoryItem.edition))
    }

    /**
     * Creates a disabled entry with days -1. Because of the primary key, a repeated newspaper and
     * edition pair makes insert return -1; this is only logged, and the method still returns true.
     */
    fun insertMemoryItem(newspaper: String, newspaperDescription: String,
                         edition: String, editionDescription: String): Boolean {
        val db = writableDatabase
        val cv = ContentValues()
        cv.put("newspaper", newspaper)
        cv.put("newspaper_description", newspaperDescription)
        cv.put("edition", edition)
        cv.put("edition_description", editionDescription)
        cv.put("enabled", 0)
        cv.put("days", -1)
        val result = db.insert(TABLE_MEMORY, null, cv)
        db.close()
        Timber.i("insertEdition: $edition - $editionDescription [ $result ]")
        return true
    }

    /**
     * Same as the overload above but with caller-supplied values. enabled is stored as 1 or 0, to
     * match the == 1 read in memoryItems.
     */
    fun insertMemoryItem(newspaper: String, newspaperDescription: String,
                         edition: String, editionDescription: String,
                         days: Int, enabled: Boolean): Boolean {
        val db = writableDatabase
        val cv = ContentValues()
        cv.put("newspaper", newspaper)
        cv.put("newspaper_description", newspaperDescription)
        cv.put("edition", edition)
        cv.put("edition_description", editionDescription)
        cv.put("enabled", if (enabled) 1 else 0)
        cv.put("days", days)
        val result = db.insert(TABLE_MEMORY, null, cv)
        db.close()
        Timber.i("insertEdition: $edition - $editionDescription [ $result ]")
        return true
    }

    /**
     * A row whose column lookup throws is skipped and the others are kept. Any other exception is
     * printed and the items read so far are returned. The database is closed in finally.
     */
    val memoryItems: LinkedList<MemoryItem>
        get() {
            val results = LinkedList<MemoryItem>()
            val db = this.readableDatabase
            val cursor = db.rawQuery("SELECT * FROM $TABLE_MEMORY", arrayOf())
            try {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            val me = MemoryItem()
                            me.newspaper = cursor.getString(cursor.getColumnIndexOrThrow("newspaper"))
                            me.newspaper_description = cursor.getString(cursor.getColumnIndexOrThrow("newspaper_description"))
                            me.edition = cursor.getString(cursor.getColumnIndexOrThrow("edition"))
                            me.edition_description = cursor.getString(cursor.getColumnIndexOrThrow("edition_description"))
                            me.days = cursor.getInt(cursor.getColumnIndexOrThrow("days"))
                            me.enabled = cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) == 1
                            results.add(me)
                        } catch (e: IllegalArgumentException) {
                            Timber.d(e)
                        }
                    } while (cursor.moveToNext())
                }
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                db.close()
            }
            return results
        }

    /**
     * Reads only the names and descriptions. days and enabled are not loaded, so they keep
     * whatever MemoryItem sets on construction. Returns null when there is no row or a column
     * lookup fails.
     */
    fun loadMemoryItem(newspaper: String, edition: String): MemoryItem? {
        var editionModel: MemoryItem? = null
        val db = readableDatabase
        val cursor = db.rawQuery("SELECT * FROM " + TABLE_MEMORY + " WHERE newspaper = ? " +
                " AND edition = ? ", arrayOf(newspaper, edition))
        if (cursor != null && cursor.moveToFirst()) {
            try {
                val temp = MemoryItem()
                temp.edition = cursor.getString(cursor.getColumnIndexOrThrow("edition"))
                temp.edition_description = cursor.getString(cursor.getColumnIndexOrThrow("edition_description"))
                temp.newspaper = cursor.getString(cursor.getColumnIndexOrThrow("newspaper"))
                temp.newspaper_description = cursor.getString(cursor.getColumnIndexOrThrow("newspaper_description"))
                editionModel = temp
            } catch (e: IllegalArgumentException) {
                Timber.d(e)
            }
        }
        cursor?.close()
        db.close()
        return editionModel
    }

    /**
     * Shares one helper across the whole process, which gives every caller the same table names.
     */
    companion object {
        private var instance: ConfigurationDB? = null
        private const val TABLE_MEMORY = "conf_memory"
        /**
         * Raising this value makes SQLiteOpenHelper call onUpgrade on an existing database the
         * next time it opens.
         */
        private const val DATABASE_VERSION = 16
        /**
         * Only the first call builds the helper from the application settings. Later calls ignore
         * context and the current settings and return the same instance, which is non-null from
         * then on.
         */
        fun getInstance(context: Context): ConfigurationDB? {
            if (instance == null) {
                instance = ConfigurationDB(context, DSApplication.Companion.settings.dbConfigurationName,
                        DSApplication.Companion.settings.dbIssuesTableName,
                        DSApplication.Companion.settings.dbBookmarksTableName,
                        DSApplication.Companion.settings.dbFavoriteTableName)
            }
            return instance
        }
    }

    /**
     * Copies the constructor arguments into the read-only properties that the SQL strings use.
     */
    init {
        this.issuesTableName = issuesTableName
        this.bookmarksTableName = bookmarksTableName
        this.favoritesTableName = favoritesTableName
    }
}
