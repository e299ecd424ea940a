/*
 * Holds a stored issue as mutable properties, each with a default, so an instance can be created
 * empty and filled in field by field.
 */
package it.taldalor.edicola.models.store

/**
 * Fields not passed take these defaults: ID is -1, downloaded_date is 0L, the three Boolean flags
 * are false, and every string is empty.
 */
data class DownloadedIssue (var ID: Int = -1,
                       var issue : String = "",
                       var issue_description: String = "",
                       var newspaper: String = "",
                       var newspaper_description: String = "",
                       var edition : String = "",
                       var edition_description: String = "",
                       var version: String = "",
                       var cover_path : String = "",
                       var cover_path_low: String = "",
                       var relayout: Boolean = false,
                       var fromArchive : Boolean = false,
                       var archived : Boolean = false,
                       var downloaded_date: Long = 0L,
                       var newsstand_code_name: String = "")
