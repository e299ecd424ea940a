/*
 * Immutable edition value whose toString returns the key from toEditionMapKey, so printing or
 * interpolating it yields that key.
 */
package it.taldalor.edicola.models.view

import it.taldalor.edicola.models.mappers.toEditionMapKey

/**
 * Edition entity for views
 */
data class CompactViewEdition(
    val newspaper : String,
    val newspaperDescription : String,
    val edition : String,
    val editionDescription : String

) {
    override fun toString() : String {
        return toEditionMapKey(this)
    }
}
