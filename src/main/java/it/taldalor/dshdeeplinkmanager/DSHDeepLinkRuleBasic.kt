/*
 * Serves as the base for deep link rules. Subclasses decide by action whether they apply and then
 * build a DSHDeepLink. They can use shared helpers that turn a slash-separated path or an
 * ampersand-separated query into a parameter map.
 */
package it.taldalor.dshdeeplinkmanager

abstract class DSHDeepLinkRuleBasic {
    /**
     * Matches each name=value pair, optionally led by "&". For example, "a=1&b=2" gives {a=1,
     * b=2}.
     */
    private val queryParamsPatters = "(?:&?([^=]+)=([^&]+))"
    private val queryRule = queryParamsPatters.toRegex()

    /**
     * Strips at most one slash from each end, so "//x" becomes "/x".
     */
    protected fun removeSlashesOnEdges(path: String): String {
        var res = path
        res = if (res.startsWith("/")) res.substring(1) else res
        res = if (res.endsWith("/")) res.dropLast(1) else res

        return res
    }

    protected fun getParamsFromPath(path: String): Map<String, Any> {
        val params = if (removeSlashesOnEdges(path) == "") emptyList()
        else removeSlashesOnEdges(path).split("/")

        var i = 0
        val paramsMap = mutableMapOf<String, String>()

        // Pairs segments as name then value. For example, "/id/5/name/x/" gives {id=5, name=x}.
        while (i + 1 < params.size) {
            paramsMap[params[i]] = params[i + 1]
            i += 2
        }
        // For example, "id/5/flag" ends with i=2 and size 3, so flag maps to "true". A lone
        // segment leaves i at 0 and is dropped.
        if (i != 0 && params.size - 1 == i) {
            /// Odd number of elements: the last one is a param name without value
            paramsMap[params[i]] = "true"
        }

        return paramsMap
    }

    protected fun getParamsFromQuery(query: String): Map<String, Any> {
        var qParam = queryRule.find(query)

        var paramsMap = mutableMapOf<String, Any>()
        while (qParam != null) {
            val param = qParam.groups[1]?.value as String
            val value = qParam.groups[2]?.value as Any
            // A repeated name keeps its last value.
            paramsMap[param] = value

            qParam = qParam.next()
        }

        return paramsMap
    }

    abstract fun canHandle(action: String): Boolean

    @Throws(DSHDeepLinkException::class)
    abstract fun handle(schema: String, host: String, path: String, query: String): DSHDeepLink
}
