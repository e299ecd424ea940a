/*
 * Pairs an edition code with its description; both default to null.
 */
package it.taldalor.edicola.models.remote

data class EditionsListItem (
		var edition: String? = null,
		var edition_description: String? = null
)
