/*
 * Carries an optional newsstand list together with status and error strings.
 */
package it.taldalor.edicola.models.remote

data class NewsstandResponse(
    val newsstand: List<NewsstandItem>? = null,
    val status: String? = null,
    val error: String? = null
) {
    companion object {
        /**
         * Plain vals rather than const, so each read goes through a companion getter.
         */
        val TYPE_MULTI = "MULTI"
        val TYPE_MAIN = "MAIN"
    }
}
