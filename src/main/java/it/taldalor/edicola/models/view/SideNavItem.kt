/*
 * Sealed hierarchy with two mutable row kinds: headers that hold their own child rows, and plain
 * list items.
 */
package it.taldalor.edicola.models.view

sealed class SideNavItem {

    /**
     * totChildren and isOpen are stored fields, so nothing here keeps totChildren equal to
     * children.size.
     */
    data class Header (
        var title: String,
        var deepLink: String,
        var icon: String,
        var params: String,
        var totChildren: Int,
        var isOpen: Boolean,
        var display_mode: Int,
        var children: List<ListItem>
    ) : SideNavItem()

    data class ListItem(
        var id: Int,
        var itemName: String,
        var resourceId: Int,
        var deepLink: String,
        var params: String
    ) : SideNavItem()
}
