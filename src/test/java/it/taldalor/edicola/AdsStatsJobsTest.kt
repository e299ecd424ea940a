/*
 * Tests under Robolectric when the app requests ads and what it reports to Firebase Analytics and
 * Webtrekk. Some tests drive MainActivity, its bottom bar, its web view and IssueReaderActivity;
 * others call AdvManager and the stats handler directly. The evidence is read from
 * AdManagerAdView.loadRequests, FirebaseAnalytics.loggedEvents and Webtrekk's tracked list, all of
 * which persist across tests. For that reason start() clears the ad requests and the click counter
 * and records baseline sizes, and the getters drop entries older than the test.
 */
package it.taldalor.edicola

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.gartetro.iab.GartetroCMP
import com.gartetro.iab.GartetroCMPChangeListener
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.webtrekk.webtrekksdk.TrackingParameter.Parameter
import com.webtrekk.webtrekksdk.Webtrekk
import it.taldalor.edicola.AppRun.app
import it.taldalor.edicola.adv.BannerAdvFactory
import it.taldalor.edicola.adv.BannerAdvInterface
import it.taldalor.edicola.adv.BannerAdvLoadListenerInterface
import it.taldalor.edicola.adv.google.GoogleBannerAdv
import it.taldalor.edicola.models.local.statsParamsMap
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.ui.activities.ArticleActivity
import it.taldalor.edicola.ui.activities.IssueReaderActivity
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.views.BottomBarView
import it.taldalor.edicola.utils.AdvManager
import it.taldalor.edicola.utils.PreferencesManager
import it.taldalor.flipper.download.Downloader
import it.taldalor.flipper.pager.FlipperPager
import it.taldalor.flipper.pager.FlipperSurface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsStatsJobsTest {
    /**
     * Each request is formatted as "unit WxH", with all sizes comma-joined, for example
     * "/1234/edicola/webview 320x480".
     */
    private val ads get() = AdManagerAdView.loadRequests.map { "${it.adUnitId} ${it.adSizes.joinToString { s -> "${s.width}x${s.height}" }}" }
    /**
     * Set in start(); the getters drop this many entries so each test sees only its own events.
     */
    private var analyticsBefore = 0
    private var webtrekkBefore = 0
    private val analytics get() = FirebaseAnalytics.getInstance(app).loggedEvents.drop(analyticsBefore)
    private val webtrekk get() = Webtrekk.getInstance().tracked.drop(webtrekkBefore)
    /**
     * screens keeps the screen_view analytics events, reduced to their screen_name.
     */
    private val screens get() = analytics.filter { it.first == "screen_view" }.map { it.second.getString("screen_name") }
    /**
     * Webtrekk entries are split by ACTION_NAME. Without one, the entry is a page named by its
     * first element; with one, it is an action named by that value.
     */
    private val pages get() = webtrekk.filter { it.second.values[Parameter.ACTION_NAME] == null }.map { it.first }
    private val actions get() = webtrekk.mapNotNull { it.second.values[Parameter.ACTION_NAME] }

    /**
     * Stops the reader's issue downloads so they do not keep running into the next test.
     */
    @After
    fun stopDownload() = Downloader.destroyDownloader()

    @Before
    fun start() {
        AppRun.backend()
        PreferencesManager.setOnBoardingTutorialShown(app, true)
        // urlClicksCounter lives on MainActivity's companion, so clicks from earlier tests would
        // otherwise count toward the web view interstitial.
        MainActivity.urlClicksCounter.clear()
        AdManagerAdView.loadRequests.clear()
        analyticsBefore = FirebaseAnalytics.getInstance(app).loggedEvents.size
        webtrekkBefore = Webtrekk.getInstance().tracked.size
    }

    /**
     * Advances the main looper's clock by one second and runs any tasks that fall due.
     */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    /**
     * Writes consent to every purpose into the CMP storage. It then calls onConsentChanged on the
     * privacy handler, which must implement GartetroCMPChangeListener, so the app rereads consent
     * without any dialog.
     */
    private fun giveConsent() {
        GartetroCMP.getStorage().setPurposesConsents("1111111111")
        (DSApplication.privacyHandler as GartetroCMPChangeListener).onConsentChanged()
    }
    private fun startMain(): Pair<MainActivity, (Int) -> Unit> {
        AppRun.startFromLauncher()
        val main = AppRun.next(MainActivity::class.java)
        val bar = main.findViewById<BottomBarView>(R.id.bottom_bar)
        // The returned function taps the i-th bottom bar child and then advances the clock twice,
        // letting the tab switch and its ad loads run.
        return main to { i -> bar.getChildAt(i).performClick(); later(); later() }
    }

    /** Today's REP issue opened as CheckOpenIssueActivity opens it after an authorised answer; waits for its pages. */
    private fun openReader(): FlipperPager {
        val issue = CompactViewIssue("REP", "La Repubblica", "NAZIONALE", "Nazionale", "20261210", "10 dicembre 2026", "edicola")
        val reader = Robolectric.buildActivity(IssueReaderActivity::class.java,
            IssueReaderActivity.makeShowIssueIntent(app, issue, "edicola")).setup().get()
        val pager = reader.findViewById<FlipperPager>(R.id.pager_flipper)
        // Waits up to 30 seconds, because the pages exist only once the issue is downloaded and
        // the adapter reports four of them.
        AppRun.waitFor(30000) { pager.adapter?.takeIf { it.count == 4 } }
        return pager
    }

    /** J29: each place asks the ads stand-in for its configured unit and size, every N clicks or pages, only with consent. */
    @Test
    fun eachPlaceAsksForItsConfiguredUnitAndSizeOnlyWithConsent() {
        val (main, tap) = startMain()
        val webView = main.findViewById<WebView>(R.id.web_view)
        // A visit loads a numbered article and reports it through doUpdateVisitedHistory, which is
        // the call the app counts as a click.
        fun visit(n: Int) {
            webView.loadUrl("http://127.0.0.1:8181/web/articoli/prima.html?n=$n")
            shadowOf(webView).webViewClient.doUpdateVisitedHistory(webView, webView.url, false)
            shadowOf(Looper.getMainLooper()).idle()
        }
        (1..2).forEach(::visit)
        // Two visits made without consent produce no ad request.
        assertEquals(listOf<String>(), ads)
        giveConsent()
        (3..5).forEach(::visit)
        // The three consented visits produce exactly one web view interstitial request.
        assertEquals(listOf("/1234/edicola/webview 320x480"), ads)

        tap(2)
        // Switching to tab 2 loads the edicola and logo banners at 320x50. The wait advances the
        // clock on each poll, since the loads are asynchronous.
        AppRun.waitFor { later(); ads.takeIf { it.contains("/1234/edicola/edicola 320x50") } }
        assertTrue(ads.contains("/1234/edicola/logo 320x50"))

        // After the earlier tab switch, three more taps still give no tab interstitial. The next
        // two taps make one, and it is the latest request.
        tap(0); tap(1); tap(0)
        assertTrue(ads.none { it.startsWith("/1234/edicola/tab") })
        tap(1); tap(0)
        assertEquals("/1234/edicola/tab 320x480", ads.last())

        // Cleared so that only the reader's requests are counted from here on.
        AdManagerAdView.loadRequests.clear()
        val pager = openReader()
        val opened = ads.size
        // Opening the reader requests at least one ad, and every request is the interstitial.
        assertTrue(opened > 0 && ads.all { it == "/1234/edicola/interstitial 320x480" })
        (1..2).forEach { pager.currentItem = it; later() }
        assertEquals(opened, ads.size)
        pager.currentItem = 3; later()
        assertEquals(opened + 1, ads.size)
    }

    /** J30: a screen, a page and an article, named from the *_keys.json assets, reach Firebase analytics and Webtrekk. */
    @Test
    fun screenPageAndArticleEventsReachTheAnalyticsTrackers() {
        // Consent is given before the launch so the trackers record from the first screen.
        giveConsent()
        val (_, tap) = startMain()
        tap(1)
        // Each tracker records asynchronously. A tap on the premium tab should yield a screen
        // view, a tab bar event with element "premium", a Webtrekk action and a Webtrekk page.
        AppRun.waitFor { screens.takeIf { it.contains("Edicola/premium") } }
        AppRun.waitFor { analytics.find { it.first == "apertura_voce_tab_bar" && it.second.getString("element") == "premium" } }
        AppRun.waitFor { actions.takeIf { it.contains("app.edicola.apertura.tab.premium") } }
        AppRun.waitFor { pages.takeIf { it.contains("app.edicola.apertura.premium") } }

        val pager = openReader()
        // Reader names begin with the newspaper and edition slugs; the rest of the name is not
        // checked.
        AppRun.waitFor { later(); screens.find { it.startsWith("Edicola/sfoglio/la-repubblica/nazionale/") } }
        AppRun.waitFor { pages.find { it.startsWith("app.edicola.sfoglio.la-repubblica.nazionale.") } }

        // Flattens the view tree depth-first, with each parent before its children.
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: listOf())
        // Picks the first surface that has geometries; opening its first geometry starts
        // ArticleActivity.
        val surface = all(pager).filterIsInstance<FlipperSurface>().first { !it.geometries1.isNullOrEmpty() }
        surface.openGeometry(surface.geometries1.first())
        AppRun.next(ArticleActivity::class.java)
        AppRun.waitFor { screens.takeIf { it.contains("Edicola/articolo_nazionale") } }
        AppRun.waitFor { pages.takeIf { it.contains("app.edicola.apertura.articolo.nazionale") } }
    }

    /** The rules: interstitial counters (services var first, then dfp_banner_*_counter); banner size "WxH" or "W,H", edition first. */
    @Test
    fun interstitialCountersAndBannerSizes() {
        // Only the dfp_banner_*_counter keys are present at first.
        val services = mapOf("dfp_banner_tab_interstitial_counter" to "3", "dfp_banner_webview_interstitial_counter" to "4")
        DSApplication.settings.servicesConfigMap = services
        assertEquals(3, AdvManager.getTabClicksThreshold(services, AdvManager.ADV_TAB_INTERSTITIAL_PREFIX))
        assertEquals(4, AdvManager.getUrlClicksThreshold(services, AdvManager.ADV_WEBVIEW_INTERSTITIAL_PREFIX))
        // The map passed to the getters stays the same, yet the results become 5 and 6. So the
        // plain keys in DSApplication.settings.servicesConfigMap take precedence over the
        // dfp_banner_ keys.
        DSApplication.settings.servicesConfigMap = services + ("tab_interstitial_counter" to "5") + ("webview_interstitial_counter" to "6")
        assertEquals(5, AdvManager.getTabClicksThreshold(services, AdvManager.ADV_TAB_INTERSTITIAL_PREFIX))
        assertEquals(6, AdvManager.getUrlClicksThreshold(services, AdvManager.ADV_WEBVIEW_INTERSTITIAL_PREFIX))

        // getBannerRecursive needs a listener; this one ignores every callback.
        val none = object : BannerAdvLoadListenerInterface {
            override fun onAdLoaded(adv: BannerAdvInterface, view: View) {}
            override fun onAdFailed(adv: BannerAdvInterface, error: String) {}
            override fun onDataReceived(adv: BannerAdvInterface, data: Map<String, String>) {}
        }
        // The plain keys sit beside _MILANO variants, and the MILANO size uses the comma form.
        val banners = mapOf("dfp_banner_logo_unitid" to "/1/logo", "dfp_banner_logo_wh" to "300x250",
            "dfp_banner_logo_unitid_MILANO" to "/1/logo-mi", "dfp_banner_logo_wh_MILANO" to "728,90")
        val manager = AdvManager(app, BannerAdvFactory.AdvProviderType.GOOGLE)
        // The suffixes are tried in the given order. The result is cast to GoogleBannerAdv to read
        // the unit and the first size from its adView.
        fun banner(vararg suffixes: String) = (manager.getBannerRecursive(banners, AdvManager.ADV_BANNER_LOGO_PREFIX,
            arrayOf(*suffixes), none) as GoogleBannerAdv).adView.let { "${it.adUnitId} ${it.adSizes[0].width}x${it.adSizes[0].height}" }
        // There are no _NAZIONALE keys, so the plain unit and size are used.
        assertEquals("/1/logo 300x250", banner("NAZIONALE", ""))
        // The MILANO keys match first, and "728,90" is read as 728x90.
        assertEquals("/1/logo-mi 728x90", banner("MILANO", ""))
    }

    /** The rule: the placeholders of the stats keys take the event's values (normalised where the tracker does so). */
    @Test
    fun statsKeysPlaceholdersTakeTheEventValues() {
        giveConsent()
        val stats = DSApplication.statsHandler!!
        // The key assets map textDirection "plus" to the element "in".
        stats.trackAction("cambio_dimensione_testo", statsParamsMap(textDirection = "plus"))
        stats.trackAction("cambio_edizione", statsParamsMap(editionDescription = "Milano e Lombardia"))
        stats.trackPage("apertura_nazionale", statsParamsMap(newspaperDescription = "La Repubblica",
            editionDescription = "Milano e Lombardia", categoryTerm = "Prima pagina", pubDate = "20261210"))
        // Waits until three analytics events, a page and two actions have arrived, because
        // tracking runs asynchronously.
        AppRun.waitFor { actions.takeIf { analytics.size >= 3 && pages.isNotEmpty() && it.size >= 2 } }
        assertEquals("in", analytics.single { it.first == "cambio_dimensione_testo" }.second.getString("element"))
        // The edition is lowercased and its spaces are hyphenated in the analytics element.
        assertEquals("milano-e-lombardia", analytics.single { it.first == "cambio_edizione" }.second.getString("element"))
        // The analytics screen path lowercases the category but keeps its space, while the
        // Webtrekk page name hyphenates it.
        assertEquals(listOf("Edicola/sfoglio/la-repubblica/milano-e-lombardia/prima pagina"), screens)
        assertEquals(listOf("app.edicola.sfoglio.la-repubblica.milano-e-lombardia.prima-pagina"), pages)
        // Compared as a set, since the order of the two actions is not fixed by this test.
        assertEquals(setOf("app.edicola.cambio.dimensione.testo", "app.edicola.cambio.edizione"), actions.toSet())
    }
}
