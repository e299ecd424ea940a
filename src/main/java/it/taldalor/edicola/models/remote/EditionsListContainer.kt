/*
 * Groups naming fields with a list of edition entries, all nullable.
 */
package it.taldalor.edicola.models.remote

data class EditionsListContainer (
		var name: String? = null,
		val code_name: String? = null,
		val newspaper: String? = null,
		val editionslist: List<EditionsListItem>? = null
)
