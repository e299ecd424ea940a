/*
 * Mutable menu entry; as a data class, equality and copy() cover all five fields.
 */
package it.taldalor.edicola.models.view

data class BottomMenuItem (
    var index: Int,
    var label: String,
    var type: String,
    var params: String,
    var key: String
)
