/*
 * Callback contract for side navigation, with one method per SideNavItem kind: list entries and
 * headers.
 */
package it.taldalor.edicola.ui.interfaces

import it.taldalor.edicola.models.view.SideNavItem

interface ActivityWithSideNavInterface {
    fun onDrawerListItemClicked(item: SideNavItem.ListItem)
    fun onDrawerListHeaderItemClicked(item: SideNavItem.Header)
}
