/*
 * Turns config menu entries, each a map of raw values, into BottomMenuItem objects in the same
 * order.
 */
package it.taldalor.edicola.models.mappers

import it.taldalor.edicola.models.view.BottomMenuItem

/**
 * Each cast throws if its key is missing or holds another type, and the position from mapIndexed
 * is ignored in favor of the map's own index value.
 */
fun toBottomMenuItems(configMenu: List<Map<String, Any>>): List<BottomMenuItem> = configMenu.mapIndexed { _, map ->
    BottomMenuItem(
        index = map["index"] as Int,
        label = map["label"] as String,
        type = map["type"] as String,
        params = map["params"] as String,
        key = map["key"] as String,
    )
}
