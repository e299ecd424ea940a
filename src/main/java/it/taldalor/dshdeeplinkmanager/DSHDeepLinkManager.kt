/*
 * Splits a deep link string with one anchored regex into schema, host, path and query, then hands
 * these parts to the first registered rule whose canHandle accepts the host. Rules live in one
 * shared list and are tried in the order they were added. The rules added in init therefore win
 * over any rule added later through addRule.
 */
package it.taldalor.dshdeeplinkmanager

object DSHDeepLinkManager {
    private val schemaPattern = "(.+?)"
    private val hostPattern = "([^\\?\\/]+)"
    private val pathParamsPattern = "([^\\?]*)"
    private val queryParamsPatters = "\\?(.*)"
    private val mainPattern =
        "${schemaPattern}://${hostPattern}/?(?:${pathParamsPattern}(?:${queryParamsPatters})?)?"

    private val mainRule = "^$mainPattern$".toRegex()


    private val handlers = mutableListOf<DSHDeepLinkRuleBasic>()

    init {
        handlers.add(DSHDeepLinkRuleOpen)
        handlers.add(DSHDeepLinkRuleClose)
        handlers.add(DSHDeepLinkRuleEnv)
        handlers.add(DSHDeepLinkRuleBuy)
    }

    @Throws(DSHDeepLinkException::class)
    fun parse(deeplink: String): DSHDeepLink {
        val result = mainRule.find(deeplink)
        if (result != null && result.groups.size == 5) {
            // Optional groups that took no part in the match are null, so they become empty
            // strings here.
            val schema = result.groups[1]?.value.orEmpty()
            val action = result.groups[2]?.value.orEmpty()
            val path = result.groups[3]?.value.orEmpty()
            val query = result.groups[4]?.value.orEmpty()

            // The first matching rule returns, so later rules for the same host are never reached.
            for (handler in handlers) {
                if (handler.canHandle(action))
                    return handler.handle(schema, action, path, query)
            }
        } else if (result == null) {
            throw DSHDeepLinkException("Deep link invalid")
        }
        // Reached when the link matched but no rule accepted its host.
        throw DSHDeepLinkException("No rules found")
    }

    /**
     * New rules go to the end of the list, after the built-in rules.
     */
    fun addRule(rule: DSHDeepLinkRuleBasic) {
        handlers.add(rule)
    }
}
