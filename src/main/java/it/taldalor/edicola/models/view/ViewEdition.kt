/*
 * Immutable grouping of one newspaper edition, its description and its issues.
 */
package it.taldalor.edicola.models.view

data class ViewEdition(val newspaper: String,
                       val edition:  String,
                       val editionDescription: String,
                       val issues: List<ViewIssue>)
