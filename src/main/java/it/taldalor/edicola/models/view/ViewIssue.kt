/*
 * Holds an issue's newspaper, edition and issue identifiers with their descriptions, plus mutable
 * cover sources, cover size, timestamp and position.
 */
package it.taldalor.edicola.models.view

import it.taldalor.edicola.models.mappers.toIssueMapKey

data class ViewIssue(
    val newspaper: String,
    val newspaperDescription: String,
    val edition: String,
    val editionDescription: String,
    val issue: String,
    val issueDescription: String,
    var newsstandCodeName: String = "",
    val version: String,
    var coverLow: String,
    var coverLow2x: String,
    var coverHigh: String,
    var coverHigh2x: String,
    var coverPath: String,
    var coverPathLow: String,
    var coverLocalHigh: String,
    var coverLocalHigh2x: String,
    var coverWidth: Double,
    var coverHeight: Double,
    var dttm: String,
    var position: Int
) {
    /**
     * Replaces the data-class default, so printing or interpolation yields the toIssueMapKey
     * string rather than every field.
     */
    override fun toString(): String {
        return this.toIssueMapKey()
    }
}
