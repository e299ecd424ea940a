/*
 * Holds an optional ArchiveItem list, which defaults to null when not supplied.
 */
package it.taldalor.edicola.models.remote

data class ArchiveResponse(
    var archive: List<ArchiveItem>? = null
)
