/*
 * Value key pairing a newspaper with an edition; equality compares both strings.
 */
package it.taldalor.edicola.models.local

data class EditionId(val newspaper: String, val edition: String)
