/*
 * Holds one menu entry with an optional action and icon, plus a visibility flag and its name.
 */
package it.taldalor.edicola.models.remote

data class MenuItem(
    val id: Int,
    val name: String,
    val action: String?,
    val icon: String?,
    val visibility_name: String,
    val visibility: Boolean
)
