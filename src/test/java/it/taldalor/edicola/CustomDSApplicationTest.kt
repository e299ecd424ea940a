/*
 * Checks, under Robolectric, that the application comes up with the settings from its shipped
 * config and that its start installs every handler and factory the app later reads from
 * DSApplication's statics. The test starts nothing itself: Robolectric creates the application
 * before the test method runs, so each assertion reads state that the start left behind.
 */
package it.taldalor.edicola

import it.taldalor.dshdeeplinkmanager.DSHDeepLinkManager
import it.taldalor.dshinapppurchase.PurchaseConfig
import it.taldalor.edicola.utils.CustomAuthIssuesHandler
import it.taldalor.edicola.utils.CustomPaymentsHandler
import it.taldalor.edicola.utils.CustomSettings
import it.taldalor.edicola.utils.CustomSideNavViewsFactory
import it.taldalor.edicola.utils.CustomStatsHandler
import it.taldalor.edicola.utils.CustomSubscriptionHandler
import it.taldalor.edicola.utils.EntitlementHandler
import it.taldalor.edicola.utils.GartetroPrivacyHandler
import it.taldalor.edicola.utils.GigyaProfileHandler
import it.taldalor.edicola.utils.HiddenFragmentFactory
import it.taldalor.utils.UUIDHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CustomDSApplicationTest {

    @Test
    fun startsWithTheShippedConfigAndBuildsEachHandler() {
        val app = RuntimeEnvironment.getApplication() as CustomDSApplication
        // DSApplication.settings is typed as the base settings; if the start installed another
        // settings class, this cast throws ClassCastException and the test fails here.
        val settings = DSApplication.settings as CustomSettings

        assertEquals("http://127.0.0.1:8181/hydra/", settings.hydraServiceUrl)
        // The expected path is built from the application's own filesDir, so the check holds
        // wherever Robolectric places that directory.
        assertEquals("${app.filesDir}/issues/", settings.pathTimone)
        assertEquals(listOf("web", "appnewsstand", "epaper"), settings.configBottomMenu.map { it.type })
        assertEquals(listOf("edicola", "arretrati", "supplementi", "lemiecopie", "preferiti"), settings.configEpaperMenu.map { it.type })
        assertEquals("http://127.0.0.1:8181/sso/login", settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_SSO_LOGIN))
        assertEquals("edicola_bind", settings.cookieBindInfo["name"])
        // The hash is recomputed here with the same UUIDHandler call on the device id, so the test
        // checks which inputs feed settings.hash rather than a fixed value.
        assertEquals(UUIDHandler.getHash(settings.deviceId, "edicola-sso-secret"), settings.hash)
        assertEquals("debug", settings.BUILD_TYPE)

        assertTrue(DSApplication.privacyHandler is GartetroPrivacyHandler)
        assertTrue(DSApplication.profileHandler is GigyaProfileHandler)
        assertTrue(DSApplication.subscriptionHandler is CustomSubscriptionHandler)
        assertTrue(DSApplication.statsHandler is CustomStatsHandler)
        assertTrue(DSApplication.paymentsHandler is CustomPaymentsHandler)
        assertTrue(DSApplication.authIssueHandler is CustomAuthIssuesHandler)
        assertTrue(DSApplication.hiddenFragmentFactory is HiddenFragmentFactory)
        assertTrue(DSApplication.sideNavViewsFactory is CustomSideNavViewsFactory)
        assertTrue(PurchaseConfig.entitlementHandler is EntitlementHandler)
        assertEquals("show_info", DSHDeepLinkManager.parse("dsh://invoke/show_info").type)
    }
}
