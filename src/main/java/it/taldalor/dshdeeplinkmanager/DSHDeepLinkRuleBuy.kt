/*
 * Parses a "buy" deep link: the first path segment must be subscription or item in any letter
 * case, and it is returned unchanged. At most one more segment becomes itemId, and any query
 * parameter is rejected.
 */
package it.taldalor.dshdeeplinkmanager

object DSHDeepLinkRuleBuy : DSHDeepLinkRuleBasic() {

    const val TYPE_SUBSCRIPTION = "subscription"
    const val TYPE_ITEM = "item"

    override fun canHandle(action: String): Boolean {
        return action == "buy"
    }

    @Throws(DSHDeepLinkException::class)
    override fun handle(
        schema: String,
        host: String,
        path: String,
        query: String
    ): DSHDeepLink {
        val type = removeSlashesOnEdges(path).split("/")[0]
        if (type == "") throw DSHDeepLinkException("Type cannot be null")
        else if (type.lowercase() != TYPE_SUBSCRIPTION
            && type.lowercase() != TYPE_ITEM
        ) throw DSHDeepLinkException("Type not allowed")

        // For "/item/42" this gives ["42"], while "/item/42/7" gives two segments and is rejected.
        val paramsFromPath =
            removeSlashesOnEdges(path.replaceFirst(type, "")).split("/")

        if (paramsFromPath.size > 1) throw DSHDeepLinkException("Only one path parameters allowed")

        // With no segment after the type, the split yields [""], so itemId is an empty string.
        val params = mapOf("itemId" to paramsFromPath[0])

        if (getParamsFromQuery(query).isNotEmpty()) throw DSHDeepLinkException("Query parameters are not allowed")

        return DSHDeepLink(schema, host, type, params)
    }
}
