package it.taldalor.edicola

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.viewpager2.widget.ViewPager2
import com.gigya.android.sdk.Gigya
import com.gigya.android.sdk.GigyaCallback
import com.gigya.android.sdk.api.GigyaApiResponse
import com.gigya.android.sdk.network.GigyaError
import com.google.gson.Gson
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkException
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkManager
import it.taldalor.edicola.AppRun.app
import it.taldalor.edicola.models.local.CustomAccount
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.activities.SecondaryPageActivity
import it.taldalor.edicola.ui.fragments.WebViewFragment
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver
import it.taldalor.edicola.utils.PreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** J26: the dsh:// rules, and each link the app receives reaching its handler. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkJobsTest {
    private val base = "http://127.0.0.1:8181/"
    private val article = "${base}web/articoli/prima.html"
    /**
     * The article URL percent-encoded as a query value; links carrying url= with it must decode
     * back to article, which the tests compare against loaded URLs.
     */
    private val articleParam = "http%3A%2F%2F127.0.0.1%3A8181%2Fweb%2Farticoli%2Fprima.html"

    /**
     * Runs after every test. Both callbacks are empty, so the logout's outcome is ignored and a
     * failing logout does not fail the test.
     */
    @After
    fun signOut() = Gigya.getInstance(CustomAccount::class.java).logout(object : GigyaCallback<GigyaApiResponse>() {
        override fun onSuccess(data: GigyaApiResponse?) {}
        override fun onError(error: GigyaError?) {}
    })

    /** The rules the application adds at its start (the manager's own rules: DSHDeepLinkManagerTest): their action, type and parameters. */
    @Test
    fun theAppsRulesParseTheirParameters() {
        // Flattens a parsed link to action, type and params, so that a single assertEquals
        // compares all three.
        fun parse(link: String) = DSHDeepLinkManager.parse(link).let { listOf(it.action, it.type, it.params) }
        // Returns the exception's message for a refused link and null for one that parses, so a
        // link that wrongly parses fails the comparison against the expected message.
        fun refused(link: String) = try { DSHDeepLinkManager.parse(link); null } catch (e: DSHDeepLinkException) { e.message }
        assertEquals(listOf("invoke", "open_mail", mapOf("email" to "a%40b.it", "subject" to "Ciao")), parse("dsh://invoke/open_mail?email=a%40b.it&subject=Ciao"))
        assertEquals(listOf("store", "buy", mapOf("subscriptionid" to "abbo.mese")), parse("dsh://store/buy?subscriptionid=abbo.mese"))
        // Path form: the id name and value follow the type as path segments and yield the same
        // kind of map as the query form above.
        assertEquals(listOf("store", "buy", mapOf("oneshotid" to "copia")), parse("dsh://store/buy/oneshotid/copia"))
        assertEquals(listOf("store", "restore", mapOf<String, Any>()), parse("dsh://restore"))
        assertEquals("item id not found", refused("dsh://store/buy"))
        assertEquals("type not allowed", refused("dsh://store/sell"))
        assertEquals(listOf("reload", "page", mapOf("tab" to "home", "ts" to "1")), parse("dsh://reload/page/tab/home?ts=1"))
        // A link with only an action parses with an empty type and its query as params.
        assertEquals(listOf("logincompleted", "", mapOf("status" to "ok")), parse("dsh://logincompleted?status=ok"))
    }

    /** MainActivity takes each open, close, invoke and store link the app broadcasts to its handler; an unknown one is refused. */
    @Test
    fun mainActivityDispatchesEachLink() {
        val main = startMain().get()
        val page = shadowOf(webView(main))
        // The main looper is paused under Robolectric; idling ten seconds of its clock lets the
        // start's hidden action end, so its loads do not mix with the links sent below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)) // the start's hidden action ends by its timeout
        // The base reload count is taken after the start settles, so the set_privacy check below
        // counts only the reload its link causes.
        val reloads = page.reloadInvocations

        // open/tab loads the decoded url into the first tab's WebView in place, so its returned
        // intent is not used.
        send("dsh://open/tab/name/home?url=$articleParam")
        assertEquals(article, page.lastLoadedUrl)
        // open/link to the app's own host starts an in-app page with the URL as the "url" extra;
        // to another host, like open/browser, it starts an intent carrying the URL as data.
        assertEquals(article, send("dsh://open/link?url=$articleParam")!!.getStringExtra("url"))
        assertEquals("https://example.org/x", send("dsh://open/link?url=https%3A%2F%2Fexample.org%2Fx")!!.dataString)
        assertEquals("https://example.org/y", send("dsh://open/browser?url=https%3A%2F%2Fexample.org%2Fy")!!.dataString)
        // The paywall opens SecondaryPageActivity, and the link's own source parameter ends up at
        // the end of the page URL.
        val paywall = send("dsh://open/paywall?source=TEST")!!
        assertEquals(SecondaryPageActivity::class.java.name, paywall.component?.className)
        assertTrue(paywall.getStringExtra("url")!!.endsWith("&source=TEST"))
        // The logo loads the home page, so the tab has moved away from the article; the check
        // after close/paywall then shows the tab returning to the article it was on before the
        // paywall.
        main.findViewById<View>(R.id.icon_logo).performClick()
        assertEquals("${base}web/home.html", page.lastLoadedUrl)
        send("dsh://close/paywall?success=true") // the tab goes back to the page the paywall was opened from
        assertEquals(article, page.lastLoadedUrl)

        send("dsh://invoke/set_privacy_confrimed")
        // Exactly one extra reload of the tab, relative to the base count.
        assertEquals(reloads + 1, page.reloadInvocations)
        assertEquals("memory", send("dsh://invoke/show_memory_manager")!!.getStringExtra("content_fragment"))
        assertEquals("info", send("dsh://invoke/show_info")!!.getStringExtra("content_fragment"))
        assertEquals("http://127.0.0.1:8181/web/privacy.html?cookiePolicyId=2000", send("dsh://invoke/show_privacy")!!.dataString)
        // The latest dialog is kept so the next check can tell that edit_consent opened a new one,
        // not merely that a dialog exists.
        val dialog = ShadowDialog.getLatestDialog()
        send("dsh://invoke/edit_consent")
        assertNotSame(dialog, ShadowDialog.getLatestDialog())
        val mail = send("dsh://invoke/open_mail?email=redazione%40edicola.example&subject=Ciao")!!
        // The started intent wraps the mail intent in EXTRA_INTENT; the address arrives decoded
        // from %40, the subject as given, and an empty body is appended.
        assertEquals("mailto:redazione@edicola.example?subject=Ciao&body=", mail.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
        val progress = main.findViewById<View>(R.id.progress_bar_container)
        // One add followed by one remove returns the progress container to GONE.
        send("dsh://invoke/add_loading_event")
        assertEquals(View.VISIBLE, progress.visibility)
        send("dsh://invoke/remove_loading_event")
        assertEquals(View.GONE, progress.visibility)
        send("dsh://invoke/login_hidden_action")
        // Only the URL prefixes of the hidden page are checked, which leaves the uid and backurl
        // values out of the test.
        assertTrue(hiddenUrl(main).startsWith("${base}sso/set_all_cookies?uid="))
        send("dsh://invoke/logout_hidden_action")
        assertTrue(hiddenUrl(main).startsWith("${base}sso/unset_all_cookies?backurl="))
        assertEquals("https://example.org/z", send("dsh://invoke/open_external_browser?url=https%3A%2F%2Fexample.org%2Fz")!!.dataString)
        assertEquals("${base}web/abbonamenti.html", send("dsh://invoke/subscriptions_page")!!.getStringExtra("url"))

        // Store links start the purchase screen with ids as string extras; restore passes the
        // string "true", not a boolean.
        assertEquals("abbo.mese", send("dsh://store/buy?subscriptionid=abbo.mese")!!.getStringExtra("SUBSCRIPTION_ID_KEY"))
        assertEquals("true", send("dsh://store/restore")!!.getStringExtra("CHECK_ALL_PURCHASES_KEY"))
        // An unknown action starts nothing and leaves the main screen running.
        assertNull(send("dsh://unknown/x"))
        assertFalse(main.isFinishing)

        send("dsh://open/login")
        signIn("links-reader")
        // waitFor returns only once isLogged is true: takeIf turns false into null, which keeps
        // the loop polling.
        AppRun.waitFor { DSApplication.profileHandler!!.isLogged().takeIf { it } }
    }

    /** SecondaryPageActivity (in front of the paused main screen) takes its close, open, store and invoke links. */
    @Test
    fun secondaryPageDispatchesItsLinks() {
        // Kept as a controller so the main screen can be paused once the secondary page is up,
        // leaving the secondary page in front for the links below.
        val main = startMain()
        DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(app, "dsh://open/paywall?source=TEST")
        val secondary = Robolectric.buildActivity(SecondaryPageActivity::class.java, nextStarted()).setup().get()
        main.pause()

        val paywall = send("dsh://open/paywall?tab=premium")!!
        assertTrue(paywall.getStringExtra("url")!!.endsWith("&tab=premium"))
        // Drains every intent still queued, so the next send returns only what its own link
        // starts.
        while (shadowOf(app).nextStartedActivity != null) continue
        assertEquals("abbo.mese", send("dsh://store/buy?subscriptionid=abbo.mese")!!.getStringExtra("SUBSCRIPTION_ID_KEY"))
        assertEquals("true", send("dsh://store/restore")!!.getStringExtra("CHECK_ALL_PURCHASES_KEY"))
        assertEquals("https://example.org/z", send("dsh://invoke/open_external_browser?url=https%3A%2F%2Fexample.org%2Fz")!!.dataString)
        // Counts the backend calls before closing, so the drop below looks only at the calls the
        // close made.
        val calls = AppRun.backend().calls().size
        send("dsh://close/paywall?success=true") // the user's subscriptions are asked again, then the page closes
        AppRun.waitFor { secondary.isFinishing.takeIf { it } }
        assertTrue("/sso/check_bind" in AppRun.backend().calls().drop(calls))
        val next = Robolectric.buildActivity(SecondaryPageActivity::class.java, paywall).setup().get()
        send("dsh://close")
        assertTrue(next.isFinishing)
    }

    /** The web tab's page takes reload itself; the hidden login page's logincompleted ends the hidden action and reloads the tab. */
    @Test
    fun webPagesTakeReloadAndLogincompleted() {
        val main = startMain().get()
        val webView = webView(main)
        val page = shadowOf(webView)
        // A true return means the page's client handles the dsh link itself rather than loading
        // it; the reload happens within that call, so the count is already 1.
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(webView, request("dsh://reload")))
        assertEquals(1, page.reloadInvocations)

        send("dsh://invoke/login_hidden_action")
        val hidden = main.supportFragmentManager.findFragmentByTag("hidden_fragment")!!.requireView().findViewById<WebView>(R.id.webView)
        // logincompleted on the hidden page reloads the tab only later, through background work,
        // hence waiting for the count to reach 2 instead of asserting at once.
        shadowOf(hidden).webViewClient.shouldOverrideUrlLoading(hidden, request("dsh://logincompleted"))
        AppRun.waitFor { page.reloadInvocations.takeIf { it == 2 } }
    }

    /** env/Stage opening the app puts the start in the test environment; the main screen gets the link and ignores it. */
    @Test
    fun envLinkStartsInTheTestEnvironment() {
        AppRun.backend()
        PreferencesManager.setOnBoardingTutorialShown(app, true)
        // The env link rides as the launcher intent's data; the splash both reacts to it and
        // passes it on to MainActivity.
        AppRun.startFromLauncher(AppRun.launcherIntent().setData(Uri.parse("dsh://env/Stage")))
        assertEquals("Sei in ambiente di Test!", ShadowToast.getTextOfLatestToast())
        assertTrue(DSApplication.settings.preview)
        val intent = nextStarted()
        assertEquals("dsh://env/Stage", intent.getStringExtra(MainActivity.OPENING_URL))
        // MainActivity gets the link as OPENING_URL and, ignoring it, must stay open.
        assertFalse(Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().isFinishing)
    }

    /**
     * The common start: backend up and onboarding marked as shown before the splash, then
     * MainActivity built from the intent the splash sent, then every further started intent
     * drained.
     */
    private fun startMain(): ActivityController<MainActivity> {
        AppRun.backend()
        PreferencesManager.setOnBoardingTutorialShown(app, true)
        AppRun.startFromLauncher()
        val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted()).setup()
        while (shadowOf(app).nextStartedActivity != null) continue
        return main
    }

    /**
     * nextStartedActivity removes each intent it returns, so intents without a component, such as
     * system requests, are consumed and skipped while waiting.
     */
    private fun nextStarted(): Intent = AppRun.waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component != null } }

    /** The app's own broadcast of a link; the activity it started, if any. */
    private fun send(link: String): Intent? {
        DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(app, link)
        // waitFor { true } returns after a single idle of the main looper, which delivers the
        // broadcast and runs its handler before the started intent is read; the result is null
        // when the link started nothing.
        AppRun.waitFor { true }
        return shadowOf(app).nextStartedActivity
    }

    private fun webView(main: MainActivity): WebView {
        // FragmentStateAdapter tags each page fragment with "f" plus its item id, so this finds
        // the first tab's WebViewFragment through the pager adapter's id for position 0.
        val tab = main.supportFragmentManager.findFragmentByTag("f" + main.findViewById<ViewPager2>(R.id.content_pager).adapter!!.getItemId(0))
        return (tab as WebViewFragment).requireView().findViewById(R.id.web_view)
    }

    private fun hiddenUrl(main: MainActivity) = shadowOf(main.supportFragmentManager.findFragmentByTag("hidden_fragment")!!
        .requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl

    /**
     * A main-frame GET with a gesture and no headers; only getUrl carries data the client routes
     * on.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf<String, String>()
    }

    /**
     * The account is built from JSON with Gson, holding a uid and profile names, and handed to
     * Gigya.signIn.
     */
    private fun signIn(uid: String) = Gigya.signIn(Gson().fromJson(
        """{"uid":"$uid","profile":{"firstName":"Maria","lastName":"Rossi"}}""", CustomAccount::class.java))
}
