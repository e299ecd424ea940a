/*
 * Turns a menu response into side navigation data: one closed Header per menu section, holding
 * that section's items as ListItem children and their count in totChildren, with a null menu
 * giving an empty list.
 */
package it.taldalor.edicola.models.mappers

import it.taldalor.edicola.models.remote.MenuResponse
import it.taldalor.edicola.models.view.SideNavItem

fun MenuResponse.toSideNavItemList(): List<SideNavItem> {
    return this.menu?.map { section ->
        val items = section.items.map {
            // Each child takes its deep link from the parent section's action and its own action
            // as params; missing actions become empty strings.
            SideNavItem.ListItem(
                id = it.id,
                itemName = it.name,
                resourceId = 0,
                deepLink = section.action.orEmpty(),
                params = it.action.orEmpty()
            )
        }
        SideNavItem.Header(
            title = section.name,
            deepLink = section.action.orEmpty(),
            icon = section.icon.orEmpty(),
            params = "",
            totChildren = section.items.size,
            isOpen = false,
            display_mode = section.display_mode ?: 0,
            children = items
        )
    } ?: emptyList()
}
