/*
 * Turns deeplinks whose action is "invoke" into a DSHDeepLink whose action name is the first path
 * segment and whose parameters come from the query string.
 */
package it.taldalor.edicola.utils

import it.taldalor.dshdeeplinkmanager.DSHDeepLink
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkRuleBasic

/**
 * Regola per i deeplink con azione "invoke".
 */
object DSHDeepLinkRuleInvoke: DSHDeepLinkRuleBasic() {
    override fun canHandle(action: String): Boolean = action=="invoke"
    override fun handle(schema: String, host: String, path: String, query: String): DSHDeepLink {
        // split always returns at least one element, so index 0 is safe even when the path has no
        // slash.
        val invokeAction = removeSlashesOnEdges(path).split("/")[0]
        // An empty query yields an empty map without calling getParamsFromQuery.
        val queryParamsMap = if(query != "") getParamsFromQuery(query) else mapOf()
        return DSHDeepLink(schema, host, invokeAction, queryParamsMap)
    }
}
