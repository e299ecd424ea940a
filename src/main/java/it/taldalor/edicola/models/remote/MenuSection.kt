/*
 * Groups menu items under a named section with an optional action, icon and display mode.
 */
package it.taldalor.edicola.models.remote

data class MenuSection(
    val id: Int,
    val items: List<MenuItem>,
    val name: String,
    val action: String?,
    val icon: String?,
    val display_mode: Int?
)
