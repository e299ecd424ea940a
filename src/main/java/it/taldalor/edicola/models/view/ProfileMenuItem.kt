/*
 * Immutable value pairing a menu title with an action kind and a free-form string payload.
 */
package it.taldalor.edicola.models.view

data class ProfileMenuItem(val title: String, val action: ProfileMenuItemAction, val data: String)
