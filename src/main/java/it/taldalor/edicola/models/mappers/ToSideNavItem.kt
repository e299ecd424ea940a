package it.taldalor.edicola.models.mappers

import it.taldalor.edicola.models.remote.MenuResponse
import it.taldalor.edicola.models.view.SideNavItem

fun MenuResponse.toSideNavItemList(): List<SideNavItem> {
    return this.menu?.map { section ->
        val items = section.items.map {
            SideNavItem.ListItem(
                id = it.id,
                name = it.name,
                typeName = 0,
                typeIcon = section.action.orEmpty(),
                action = it.action.orEmpty()
            )
        }
        SideNavItem.Header(
            name = section.name,
            type = section.action.orEmpty(),
            icon = section.icon.orEmpty(),
            color = "",
            items = section.items.size,
            selected = false,
            displayMode = section.display_mode ?: 0,
            items2 = items
        )
    } ?: emptyList()
}
