/*
 * Flattens the editions of all archive entries into one list without duplicates, or an empty list
 * when the archive is null.
 */
package it.taldalor.edicola.models.mappers

import it.taldalor.edicola.models.remote.ArchiveResponse
import it.taldalor.edicola.models.remote.Edition

fun toEditions(archiveResponse: ArchiveResponse): List<Edition> {
    // distinct uses Edition's equals and keeps the first occurrence of each.
    return archiveResponse.archive?.flatMap { it.editions }?.distinct() ?: listOf()
}
