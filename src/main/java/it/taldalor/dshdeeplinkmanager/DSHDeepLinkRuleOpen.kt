/*
 * Parses an "open" deep link: the first path segment must be a known type, and path and query
 * parameters are merged into one map. Link, video and content links must carry a url or zip value,
 * which is then decoded.
 */
package it.taldalor.dshdeeplinkmanager

import java.net.URLDecoder
import kotlin.text.Charsets

object DSHDeepLinkRuleOpen : DSHDeepLinkRuleBasic() {
    override fun canHandle(action: String): Boolean {
        return action == "open"
    }

    @Throws(DSHDeepLinkException::class)
    override fun handle(
        schema: String,
        host: String,
        path: String,
        query: String
    ): DSHDeepLink {
        val type = removeSlashesOnEdges(path).split("/")[0]

        var paramsPath = path.replaceFirst(type, "")
        if (paramsPath.startsWith("/")) paramsPath = paramsPath.substring(1)

        // Identical pairs are kept once, and a repeated key joins its values with commas, path
        // values first, so a=1 and a=2 give "1,2".
        val params = (getParamsFromPath(paramsPath).asSequence() +
                getParamsFromQuery(query).asSequence()
                ).distinct().groupBy(Map.Entry<String, Any>::key, Map.Entry<String, Any>::value)
            .mapValues { it.value.joinToString(",") }
            .toMutableMap()

        when (type) {
            "paywall", "tab", "menu", "login", "browser", "newspaper" -> {}
            "link", "video" -> {
                if (!params.containsKey("url")) throw DSHDeepLinkException("url not found")
                // Decoding runs after joining, so repeated url values decode as one
                // comma-separated string.
                params["url"] = URLDecoder.decode(params["url"], Charsets.UTF_8.name())
            }
            "content" -> {
                if (!params.containsKey("zip")) throw DSHDeepLinkException("zip url not found")

                params["zip"] = URLDecoder.decode(params["zip"], Charsets.UTF_8.name())
            }
            "digital-article" -> {}
            else -> throw DSHDeepLinkException("type not allowed")
        }

        return DSHDeepLink(schema, host, type, params)
    }


}
