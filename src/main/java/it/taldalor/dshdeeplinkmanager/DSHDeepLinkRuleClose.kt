/*
 * Handles close links. The first path segment becomes the type, and the query, when present,
 * becomes the parameters.
 */
package it.taldalor.dshdeeplinkmanager

object DSHDeepLinkRuleClose : DSHDeepLinkRuleBasic() {
    override fun canHandle(action: String): Boolean {
        return action == "close"
    }

    override fun handle(
        schema: String,
        host: String,
        path: String,
        query: String
    ): DSHDeepLink {
        // An empty path splits to one empty segment, giving an empty type.
        val type = removeSlashesOnEdges(path).split("/")[0]

        val params = if (query != "") getParamsFromQuery(query) else emptyMap()

        return DSHDeepLink(schema, host, type, params)
    }
}
