/*
 * Deep-link rule that accepts only the action logincompleted; handle takes the first path segment
 * as the link type and merges parameters from the rest of the path with those from the query.
 */
package it.taldalor.edicola.utils

import it.taldalor.dshdeeplinkmanager.DSHDeepLink
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkRuleBasic

object DSHDeepLinkRuleLogincompleted : DSHDeepLinkRuleBasic() {

    override fun canHandle(action: String): Boolean {
        return action == "logincompleted"
    }

    override fun handle(schema: String, host: String, path: String, query: String): DSHDeepLink {
        val type = removeSlashesOnEdges(path).split("/")[0]
        var rest = path.replace(type, "")
        if(rest.startsWith("/")) rest = rest.substring(1)
        val params = getParamsFromPath(rest).asSequence() + getParamsFromQuery(query).asSequence()
        // ora andiamo a sistemare i params
        val newParams = params.distinct().groupBy({it.key}, {it.value}).mapValues {
            // Example: a=1 in the path and a=2 in the query give a="1,2", while the same pair
            // found in both is kept once by distinct.
            it.value.joinToString(",")
        }.toMutableMap()
        return DSHDeepLink(
                schema,
                host,
                type,
                newParams
        )
    }
}
