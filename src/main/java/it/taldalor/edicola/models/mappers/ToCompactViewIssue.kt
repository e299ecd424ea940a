/*
 * Copies the newspaper, edition and issue codes with their descriptions, plus the newsstand code
 * name, from a ViewIssue into a CompactViewIssue.
 */
package it.taldalor.edicola.models.mappers

import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.models.view.ViewIssue

/**
 * Arguments are positional, so their order must match CompactViewIssue's constructor parameters.
 */
fun toCompactViewIssue(viewIssue: ViewIssue): CompactViewIssue = CompactViewIssue(
    viewIssue.newspaper,
    viewIssue.newspaperDescription,
    viewIssue.edition,
    viewIssue.editionDescription,
    viewIssue.issue,
    viewIssue.issueDescription,
    viewIssue.newsstandCodeName,
)
