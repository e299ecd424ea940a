/*
 * Mutable e-paper menu entry with a title, a type and a hidden flag.
 */
package it.taldalor.edicola.models.view

data class EPaperMenuItem (
    var title: String,
    var type: String,
    var hidden: Boolean
)
