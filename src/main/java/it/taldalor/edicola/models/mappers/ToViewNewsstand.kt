/*
 * Builds the newsstand pager model: each element of the outer list is one page holding a list of
 * editions. Sections whose type is neither main nor multi add no page.
 */
package it.taldalor.edicola.models.mappers

import it.taldalor.edicola.models.remote.NewsstandResponse
import it.taldalor.edicola.models.view.ViewEdition
import it.taldalor.edicola.models.view.ViewNewsstand

fun NewsstandResponse.toViewPager(): ViewNewsstand {
    val viewNewsstand: MutableList<List<ViewEdition>> = ArrayList()
    // newsstand must be non-null, otherwise this throws a NullPointerException; map serves only to
    // visit each section while viewNewsstand is filled.
    newsstand!!.map { section ->
        when (section.type_name) {
            // A main section becomes a single page with all its editions, or an empty page if
            // editions is null.
            NewsstandResponse.TYPE_MAIN ->
                viewNewsstand.add(
                    section.editions?.map { edition ->
                        ViewEdition(
                            newspaper = edition.newspaper,
                            edition = edition.edition,
                            editionDescription = edition.edition_description,
                            issues = edition.toViewIssues(section.code_name ?: "")
                        )
                    } ?: emptyList()
                )

            // A multi section adds one page per edition, so three editions give three
            // single-edition pages; null editions add nothing.
            NewsstandResponse.TYPE_MULTI ->
                section.editions?.map { edition ->
                    viewNewsstand.add(
                        listOf(
                            ViewEdition(
                                newspaper = edition.newspaper,
                                edition = edition.edition,
                                editionDescription = edition.edition_description,
                                issues = edition.toViewIssues(section.code_name ?: "")
                            )
                        )
                    )
                }

            else -> {
            }
        }
    }

    // toList copies the pages into a read-only List, so later changes to the builder list do not
    // reach the model.
    return ViewNewsstand(viewNewsstand.toList())
}
