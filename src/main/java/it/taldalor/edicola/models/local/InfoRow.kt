/*
 * Holds a label and its text for one row of display.
 */
package it.taldalor.edicola.models.local

data class InfoRow(val label: String, val text: String)
