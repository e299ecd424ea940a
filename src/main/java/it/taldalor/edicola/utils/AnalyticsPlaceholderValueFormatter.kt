/*
 * Lowercases every placeholder value; values for __TESTATA__ and __EDIZIONE__ first pass through
 * Utils.normalizeStringWithOption with true.
 */
package it.taldalor.edicola.utils

import it.taldalor.utils.Utils

internal object AnalyticsPlaceholderValueFormatter : (String, String) -> String {
    override fun invoke(placeholder: String, value: String) =
        when (placeholder) {
            "__TESTATA__", "__EDIZIONE__" -> Utils.normalizeStringWithOption(value, true)
            else -> value
        }.lowercase()
}
