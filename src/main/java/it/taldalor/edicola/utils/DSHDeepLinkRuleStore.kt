/*
 * Deep-link rule for the store, buy and restore actions. When the host is buy or restore, it
 * rewrites the link so that the host is reported as store and the old host name becomes the type.
 * It then merges path and query parameters, joining repeated keys with commas. A buy link must
 * carry a subscription or one-shot id, and any type other than buy or restore throws
 * DSHDeepLinkException.
 */
package it.taldalor.edicola.utils

import it.taldalor.dshdeeplinkmanager.DSHDeepLink
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkException
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkRuleBasic

/**
 * DeepLink Schema Example:
 *     store://buy/subscriptionid.00001
 *
 *     oppure
 *
 *     store://buy/oneshotid.123
 *
 *     oppure
 *
 *     store://restore
 */
object DSHDeepLinkRuleStore : DSHDeepLinkRuleBasic() {

    override fun canHandle(action: String): Boolean {
        return when(action){
            "store",
            "buy",
            "restore" -> true
            else -> false
        }
    }

    @Throws(DSHDeepLinkException::class)
    override fun handle(schema: String, host: String, path: String, query: String): DSHDeepLink {
        val targetPath = if(host == "restore" ||
                host == "buy") host else path

        val targetHost = if(host == "restore" ||
            host == "buy") "store" else host

        val type = removeSlashesOnEdges(targetPath).split("/")[0]
        var rest = targetPath.replace(type, "")
        if(rest.startsWith("/")) rest = rest.substring(1)
        val params = getParamsFromPath(rest).asSequence() + getParamsFromQuery(query).asSequence()
        // ora andiamo a sistemare i params
        val newParams = params.distinct().groupBy({it.key}, {it.value}).mapValues {
            it.value.joinToString(",")
        }.toMutableMap()

        // A buy link passes only if the merged params hold SUBSCRIPTION_ID or ONE_SHOT_ID, and
        // either one is enough; restore needs no params.
        if(type == "buy"){
            when{
                newParams.containsKey(SUBSCRIPTION_ID) -> { /* OK */ }
                newParams.containsKey(ONE_SHOT_ID) -> { /* OK */ }
                else -> throw DSHDeepLinkException("item id not found")
            }
        }
        else if(type != "restore") throw DSHDeepLinkException("type not allowed")

        return DSHDeepLink(
                schema,
                targetHost,
                type,
                newParams
        )
    }

    // costanti
    const val ONE_SHOT_ID = "oneshotid"
    const val SUBSCRIPTION_ID = "subscriptionid"
}
