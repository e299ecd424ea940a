/*
 * Groups a list of Edition values under a name that may be null.
 */
package it.taldalor.edicola.models.remote

data class ArchiveItem(
    var name: String?,
    var editions: List<Edition>
)
