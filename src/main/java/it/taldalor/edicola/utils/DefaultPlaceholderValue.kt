/*
 * Returns defaultValue unchanged for every placeholder, because the when has only an else branch.
 */
package it.taldalor.edicola.utils

internal object DefaultPlaceholderValue : (String, String) -> String {
    override fun invoke(placeholder: String, defaultValue: String) =
        when (placeholder) {
            else -> defaultValue
        }
}
