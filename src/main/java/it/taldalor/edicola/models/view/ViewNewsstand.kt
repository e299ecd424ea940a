/*
 * Holds ViewEdition entries grouped into pages, one inner list per page.
 */
package it.taldalor.edicola.models.view

data class ViewNewsstand(
    val pages: List<List<ViewEdition>>
)
