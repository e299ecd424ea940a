/*
 * Holds one edition of a newspaper with its descriptions, two flags defaulting to false, and
 * optional order and issues.
 */
package it.taldalor.edicola.models.remote

data class Edition(
        var newspaper : String,
        var newspaper_description : String,
        var edition : String,
        var edition_description : String,
        var edition_check_auth : Boolean = false,
        var last_edition : Boolean = false,
        var order : Int? = null,
        var issues : List<Issue>? = null
)
