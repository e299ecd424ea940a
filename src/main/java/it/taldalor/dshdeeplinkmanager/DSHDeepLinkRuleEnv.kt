/*
 * Handles env links and accepts only stage or prod, in any letter case, as the whole path. Any
 * query parameters are rejected.
 */
package it.taldalor.dshdeeplinkmanager

object DSHDeepLinkRuleEnv : DSHDeepLinkRuleBasic() {
    const val TYPE_STAGE = "stage"
    const val TYPE_PROD = "prod"

    override fun canHandle(action: String): Boolean {
        return action == "env"
    }

    @Throws(DSHDeepLinkException::class)
    override fun handle(
        schema: String,
        host: String,
        path: String,
        query: String
    ): DSHDeepLink {
        // The whole path is compared, so "stage/" with a trailing slash is rejected.
        if (path == "") throw DSHDeepLinkException("Type cannot be void")
        else if (path.lowercase() != TYPE_STAGE
            && path.lowercase() != TYPE_PROD
        ) throw DSHDeepLinkException("Type not allowed")

        val params = getParamsFromQuery(query)

        if (params.isNotEmpty()) throw DSHDeepLinkException("Query parameters are not allowed")

        // The path is returned as given, keeping its original letter case.
        return DSHDeepLink(schema, host, path, params)
    }
}
