package it.taldalor.edicola.utils

internal object AnalyticsStatsHandlerReplacePlaceholdersClosure : (String, String) -> String {
    override fun invoke(placeholder: String, defaultValue: String) =
        when (placeholder) {
            else -> defaultValue
        }
}
