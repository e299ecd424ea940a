/*
 * An edition's code, description and id; each is nullable and can be reassigned.
 */
package it.taldalor.edicola.models.remote

data class TimoneEdition (
    var code: String?,
    var description: String?,
    var id: String?
)
