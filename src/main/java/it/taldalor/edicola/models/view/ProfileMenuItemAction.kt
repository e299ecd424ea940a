/*
 * Closed set of two action kinds that each profile menu item carries.
 */
package it.taldalor.edicola.models.view

enum class ProfileMenuItemAction {
    OPENAPP,
    OPENLINK
}
