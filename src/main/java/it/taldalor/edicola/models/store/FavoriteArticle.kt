/*
 * Holds one saved article as a Room table row, with its newspaper, edition, issue, page, text and
 * read flag; articleRef is marked @Ignore, so it lives only in memory and is never stored.
 */
package it.taldalor.edicola.models.store

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * With autoGenerate, an ID left at 0 makes Room assign a new key on insert.
 */
@Entity
data class FavoriteArticle (
    @PrimaryKey(autoGenerate = true) var ID:Int = 0,
    var pathDB:String = "",
    @Ignore var articleRef: String? = null,
    var wordCount:Int = 0,
    var newspaper:String = "",
    var newspaper_description:String = "",
    var edition:String = "",
    var edition_description:String = "",
    var issue:String = "",
    var issue_description:String = "",
    var version:String = "",
    var page_number:Int = 0,
    var article_id:Int = 0,
    var text:String = "",
    var headline:String = "",
    var subhead:String = "",
    var subheading:String = "",
    var signature:String = "",
    var path_image:String = "",
    var section:String = "",
    var read:Boolean = false
)
