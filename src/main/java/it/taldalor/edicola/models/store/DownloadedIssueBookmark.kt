/*
 * Room entity holding one saved page of a downloaded newspaper issue, stored as text fields.
 */
package it.taldalor.edicola.models.store

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room names the table after the class, with one row per bookmark.
 */
@Entity
data class DownloadedIssueBookmark (
    @PrimaryKey(autoGenerate = true) var ID:Int = -1,
    var newspaper:String = "",
    var edition:String = "",
    var issue:String = "",
    var page:String = ""
)
