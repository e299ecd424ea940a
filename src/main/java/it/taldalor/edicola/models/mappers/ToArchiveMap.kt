/*
 * Maps each archive entry's name to its editions; a null archive gives an empty map, a null name
 * becomes an empty-string key, and a repeated name keeps the last entry.
 */
package it.taldalor.edicola.models.mappers

import it.taldalor.edicola.models.remote.ArchiveResponse
import it.taldalor.edicola.models.remote.Edition

fun toArchiveMap(archiveResponse: ArchiveResponse): Map<String, List<Edition>> {
    return archiveResponse.archive?.associate { it.name.orEmpty() to it.editions }?: hashMapOf()
}
