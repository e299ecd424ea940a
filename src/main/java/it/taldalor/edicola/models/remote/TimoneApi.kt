/*
 * Groups the newspaper, issue, edition and version, all nullable; sqLite, cover and pages default
 * to null when omitted, and sqLite is the only property that can be reassigned.
 */
package it.taldalor.edicola.models.remote

data class TimoneApi (
    val newspaper: TimoneNewspaper?,
    val issue: TimoneIssue?,
    val edition: TimoneEdition?,
    val version: String?,
    var sqLite: String? = null,
    val cover: TimoneCover? = null,
    val pages: List<TimonePage>? = null
)
