/*
 * Action name and URL, with an optional timeout that may be null.
 */
package it.taldalor.edicola.models.local

data class HiddenAction(val action: String,
                        val url: String,
                        val timeout: Long?,
)
