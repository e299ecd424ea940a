/*
 * An issue's code and description, both nullable and mutable; it has the same shape as
 * TimoneNewspaper.
 */
package it.taldalor.edicola.models.remote

data class TimoneIssue (
    var code: String?,
    var description: String?
)
