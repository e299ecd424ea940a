/*
 * Builds a paywall URL from deep-link parameters: per issue when edition and issue both exist,
 * else the base one, and empty when there is no payments handler.
 */
package it.taldalor.edicola.common

import it.taldalor.edicola.DSApplication
import it.taldalor.utils.Utils

fun deeplinkParamsToPaywallUrl(params: Map<String, Any>): String {
    var url: String

    url = if (params.containsKey("edition") && params.containsKey("issue")) {
        val edition: String = params["edition"] as String
        val date: String = params["issue"] as String
        DSApplication.paymentsHandler?.getPaywallUrlForIssue(edition, Utils.issueToIssueID(date)) ?: ""
    } else {
        DSApplication.paymentsHandler?.getBasePaywallUrl() ?: ""
    }

    val tabValue: String = params["tab"] as String? ?: ""
    if (tabValue != "") {
        // Uses "&" if a query already exists, so "p?a=1" with tab "x" gives "p?a=1&tab=x".
        url += (if (url.contains("?")) "&" else "?") + "tab" + "=" + tabValue
    }

    return url
}
