/*
 * Describes one issue by identifier, description and version, with optional cover strings, cover
 * size, a dttm string and position.
 */
package it.taldalor.edicola.models.remote

/**
 * Equality and hash codes cover all thirteen properties, so changing a var changes them.
 */
data class Issue(
        val issue : String,
        val issue_description : String,
        val version : String,
        var cover_low : String? = null,
        var cover_low_2x : String? = null,
        var cover_high : String? = null,
        var cover_high_2x : String? = null,
        var cover_local_high : String? = null,
        var cover_local_high_2x : String? = null,
        var cover_width : Double? = null,
        var cover_height : Double? = null,
        var dttm : String? = null,
        var position : Int? = null
)
