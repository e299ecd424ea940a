/*
 * Holds one remote page: section code and description, width and height as doubles, and PDF and
 * thumbnail strings.
 */
package it.taldalor.edicola.models.remote

data class TimonePage(
    val page: String,
    val secret: String,
    val section: String,
    val section_description: String,
    val width : Double,
    val height : Double,
    val pdf: String,
    val thumb: String,
    val thumb_2x: String)
