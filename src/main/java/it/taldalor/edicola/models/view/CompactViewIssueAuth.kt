package it.taldalor.edicola.models.view

/**
 * Issue entity for views, with its authorization state
 */
data class CompactViewIssueAuth(
    val authorized : Boolean,
    val compactViewIssue : CompactViewIssue
) {

}
