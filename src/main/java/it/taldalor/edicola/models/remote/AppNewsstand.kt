/*
 * Holds a GUI version string and a URL, both non-null.
 */
package it.taldalor.edicola.models.remote

data class AppNewsstand(
    var guiversion: String,
    var url: String
)
