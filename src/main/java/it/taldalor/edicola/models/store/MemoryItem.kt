/*
 * Mutable newspaper and edition record; every field has a default, so it builds without arguments.
 */
package it.taldalor.edicola.models.store

data class MemoryItem (
    var newspaper: String = "",
    var newspaper_description: String = "",
    var edition: String = "",
    var edition_description: String = "",
    var enabled: Boolean = false,
    var days: Int = 0
)
