/*
 * Wraps the list of menu sections, which may be null rather than empty.
 */
package it.taldalor.edicola.models.remote

data class MenuResponse(val menu: List<MenuSection>?)
