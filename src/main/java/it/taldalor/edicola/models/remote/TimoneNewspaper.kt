/*
 * A newspaper's code and description, both nullable and mutable; it has the same shape as
 * TimoneIssue.
 */
package it.taldalor.edicola.models.remote

data class TimoneNewspaper (
    var code: String?,
    var description: String?
)
