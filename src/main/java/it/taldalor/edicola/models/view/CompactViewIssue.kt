/*
 * Immutable issue value that also carries a newsstand code name; toString calls the imported
 * toIssueMapKey extension on this instance, so its string form is the issue map key.
 */
package it.taldalor.edicola.models.view

import it.taldalor.edicola.models.mappers.toIssueMapKey

/**
 * Issue entity for views
 */
data class CompactViewIssue(
    val newspaper : String,
    val newspaperDescription : String,
    val edition : String,
    val editionDescription : String,
    val issue : String,
    val issueDescription : String,
    val newsstandCodeName: String
) {
    override fun toString() : String {
        return toIssueMapKey()
    }
}
