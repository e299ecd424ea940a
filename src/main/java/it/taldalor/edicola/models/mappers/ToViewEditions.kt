/*
 * Flattens the editions of all archive entries, drops equal duplicates with distinct, and maps
 * each to a ViewEdition whose issues carry the newsstand code found under toEditionMapKey, or an
 * empty string when that key is absent.
 */
package it.taldalor.edicola.models.mappers

import it.taldalor.edicola.models.remote.ArchiveResponse
import it.taldalor.edicola.models.view.ViewEdition

fun ArchiveResponse.toViewEditions(mapNewspaperCodes: Map<String, String>) : List<ViewEdition> {
    return archive?.flatMap { it.editions }?.distinct()?.map { edition ->
        ViewEdition(
            newspaper = edition.newspaper,
            edition = edition.edition,
            editionDescription = edition.edition_description,
            issues = edition.toViewIssues((mapNewspaperCodes[toEditionMapKey(edition)] ?: ""))
        )
    } ?: emptyList()
}
