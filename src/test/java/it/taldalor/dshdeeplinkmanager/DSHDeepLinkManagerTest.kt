/*
 * Checks that DSHDeepLinkManager.parse turns an accepted link into a DSHDeepLink made of scheme,
 * action, type and one params map, and that links no rule accepts raise DSHDeepLinkException. The
 * params map combines named path segments with percent-decoded query values.
 */
package it.taldalor.dshdeeplinkmanager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class DSHDeepLinkManagerTest {

    @Test
    fun parsesEachRuleIntoActionTypeAndParams() {
        // The path pair "title/Prima" becomes a param next to the query's url, which is
        // percent-decoded, so its own "?b=1" stays inside the value.
        val link = DSHDeepLinkManager.parse("dsh://open/link/title/Prima?url=https%3A%2F%2Fexample.org%2Fa%3Fb%3D1")
        assertEquals(DSHDeepLink("dsh", "open", "link", mapOf("title" to "Prima", "url" to "https://example.org/a?b=1")), link)
        assertEquals(mapOf("newspaper" to "REP", "edition" to "naz"),
            DSHDeepLinkManager.parse("dsh://open/paywall?newspaper=REP&edition=naz").params)
        assertEquals("https://x.it/z.zip", DSHDeepLinkManager.parse("dsh://open/content?zip=https%3A%2F%2Fx.it%2Fz.zip").params["zip"])
        assertEquals(DSHDeepLink("dsh", "close", "paywall", mapOf("reload" to "true")),
            DSHDeepLinkManager.parse("dsh://close/paywall?reload=true"))
        // A link with no params gives an empty map, not null, and the "app" scheme is kept as
        // given.
        assertEquals(DSHDeepLink("app", "env", "Stage", emptyMap()), DSHDeepLinkManager.parse("app://env/Stage"))
        // For buy/subscription the segment after the type is stored under itemId, whatever its
        // text.
        assertEquals(DSHDeepLink("dsh", "buy", "subscription", mapOf("itemId" to "abbo1")),
            DSHDeepLinkManager.parse("dsh://buy/subscription/abbo1"))
        assertEquals(mapOf("itemId" to "subscription_monthly"), DSHDeepLinkManager.parse("dsh://buy/subscription/subscription_monthly").params)
        assertEquals("linkedin", DSHDeepLinkManager.parse("dsh://open/link/title/linkedin?url=https%3A%2F%2Fx.it").params["title"])
    }

    @Test
    fun refusesLinksThatNoRuleAccepts() {
        assertThrows(DSHDeepLinkException::class.java) { DSHDeepLinkManager.parse("dsh://open/unknown") }
        // Giving title only in the query, with no url, is refused, while the path form tested
        // earlier is accepted.
        assertThrows(DSHDeepLinkException::class.java) { DSHDeepLinkManager.parse("dsh://open/link?title=x") }
        assertThrows(DSHDeepLinkException::class.java) { DSHDeepLinkManager.parse("dsh://env/test") }
        assertThrows(DSHDeepLinkException::class.java) { DSHDeepLinkManager.parse("dsh://buy/book/1") }
        // The two messages separate the cases: a well-formed link whose action and type match no
        // rule gives "No rules found", and text that is not a link at all gives "Deep link
        // invalid".
        assertEquals("No rules found",
            assertThrows(DSHDeepLinkException::class.java) { DSHDeepLinkManager.parse("dsh://nothing/here") }.message)
        assertEquals("Deep link invalid",
            assertThrows(DSHDeepLinkException::class.java) { DSHDeepLinkManager.parse("not a link") }.message)
    }
}
