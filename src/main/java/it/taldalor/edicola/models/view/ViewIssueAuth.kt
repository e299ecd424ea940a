/*
 * Pairs a ViewIssue with a flag telling whether it is authorized.
 */
package it.taldalor.edicola.models.view

data class ViewIssueAuth(
    val authorized: Boolean,
    val issue: ViewIssue
)
