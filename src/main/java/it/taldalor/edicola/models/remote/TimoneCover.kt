/*
 * Holds four nullable, mutable cover image strings, a low and a high variant, each with a 2x form.
 */
package it.taldalor.edicola.models.remote

data class TimoneCover (
    var cover_low: String?,
    var cover_low_2x: String?,
    var cover_high: String?,
    var cover_high_2x: String?
)
