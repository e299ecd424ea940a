/*
 * Drives MainActivity under Robolectric against the local backend and checks the shell's jobs: the
 * web tab's loading, link dispatch, refresh and offline retry, the app newsstand tab's bundle and
 * data, the side menu, and the profile drawer. Each test begins with startMain, which goes through
 * the launcher and then empties the queue of activity starts, so nextStarted sees only intents
 * that the test's own taps cause. webView reaches a tab through the fragment tag that ViewPager2
 * gives each page. open and settle slide the drawers by idling the main looper and drawing frames.
 * The @After hook logs out, so no sign-in carries over into the next test.
 */
package it.taldalor.edicola

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.gigya.android.sdk.Gigya
import com.gigya.android.sdk.GigyaCallback
import com.gigya.android.sdk.api.GigyaApiResponse
import com.gigya.android.sdk.network.GigyaError
import com.google.gson.Gson
import it.taldalor.edicola.AppRun.app
import it.taldalor.edicola.models.local.CustomAccount
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.fragments.WebViewFragment
import it.taldalor.edicola.ui.views.BottomBarView
import it.taldalor.edicola.utils.PreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The shell's jobs from MainActivity on the backend stand-in: web tab (J3), app newsstand (J4), side menu (J10), profile drawer (J11). */
@RunWith(RobolectricTestRunner::class)
class ShellJobsTest {
    /**
     * Every expected page URL is built on this base, so it must match the host and port the local
     * backend serves on.
     */
    private val base = "http://127.0.0.1:8181/"
    /**
     * One page of the site: the web view keeps it in place as a link, and loadArticle uses it as
     * its href.
     */
    private val article = "${base}web/articoli/prima.html"

    /**
     * Runs after each test and logs the account out through the SDK instance. The callback ignores
     * both outcomes, so the sign-ins in the menu and profile tests do not reach later tests.
     */
    @After
    fun signOut() = Gigya.getInstance(CustomAccount::class.java).logout(object : GigyaCallback<GigyaApiResponse>() {
        override fun onSuccess(data: GigyaApiResponse?) {}
        override fun onError(error: GigyaError?) {}
    })

    /** J3: the web tab loads the configured page with the config's headers, user agent and params; the page's links are dispatched. */
    @Test
    fun webTabLoadsTheConfiguredPageAndDispatchesItsLinks() {
        // Position 0 is the first bottom bar tab. The !! fails the test if that tab is not a
        // WebViewFragment with a view yet.
        val webView = webView(startMain(), 0)!!
        val page = shadowOf(webView)
        assertEquals("${base}web/home.html", page.lastLoadedUrl)
        assertEquals(mapOf("X-Edicola-App" to "android"), page.lastAdditionalHttpHeaders)
        assertTrue(webView.settings.userAgentString.endsWith(" EdicolaApp"))
        // the page's own resource: asked again with the config's params, and the headers
        page.webViewClient.onLoadResource(webView, page.lastLoadedUrl)
        assertEquals("${base}web/home.html?app=android", page.lastLoadedUrl)
        assertEquals(mapOf("X-Edicola-App" to "android"), page.lastAdditionalHttpHeaders)

        // the page's links: a dsh:// link is dispatched, the site's pages load here, a URL openInWebview refuses goes to the browser
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(webView, request("dsh://invoke/show_info")))
        assertEquals("info", nextStarted().getStringExtra("content_fragment"))
        // A page of the same site loads in this web view, so lastLoadedUrl becomes the article.
        page.webViewClient.shouldOverrideUrlLoading(webView, request(article))
        assertEquals(article, page.lastLoadedUrl)
        // A URL on another host goes into an ACTION_VIEW intent with the URL as its data, and the
        // web view's last load stays the article.
        page.webViewClient.shouldOverrideUrlLoading(webView, request("https://example.org/esterno"))
        assertEquals(Intent.ACTION_VIEW to "https://example.org/esterno", nextStarted().let { it.action to it.dataString })
        assertEquals(article, page.lastLoadedUrl)
    }

    /** J3: pull to refresh reloads; a load that fails without a connection shows the connection-lost layer, whose button retries. */
    @Test
    fun webTabRefreshesAndRetriesWithoutConnection() {
        val main = startMain()
        val webView = webView(main, 0)!!
        val page = shadowOf(webView)
        // The swipe listener is called directly. Each reload raises the shadow's
        // reloadInvocations, which counts from 0.
        pullToRefresh(main.findViewById(R.id.swipe_container))
        assertEquals(1, page.reloadInvocations)

        // With no active network, the error below counts as a lost connection and not as a failed
        // page.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        page.webViewClient.onReceivedError(webView, request(page.lastLoadedUrl), object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_INTERNET_DISCONNECTED"
        })
        val layer = main.findViewById<View>(R.id.connection_lost_layer)
        assertEquals(View.VISIBLE, layer.visibility)
        // The retry button reloads, so the count goes from 1 to 2.
        main.findViewById<View>(R.id.connection_lost_button).performClick()
        assertEquals(2, page.reloadInvocations)
        // The layer is hidden only by onPageStarted. Without this call the layer would stay
        // visible after the retry.
        page.webViewClient.onPageStarted(webView, page.lastLoadedUrl, null) // the connection is back: the reload starts
        assertEquals(View.GONE, layer.visibility)
    }

    /** J4: the start unpacked the bundle; the tab fetches calendar and slider, loads index.html with LOAD_DATA; the page's loadArticle and loadNewDay act. */
    @Test
    fun appNewsstandTabLoadsItsBundleWithTheData() {
        val main = startMain()
        // The launcher start unpacked bundle version "1" into filesDir/edicola/1 and recorded that
        // version in the preferences.
        assertEquals("1", PreferencesManager.getAppNewsstandVersion(app))
        assertTrue(File(app.filesDir, "edicola/1/index.html").isFile)
        val index = "file://${app.filesDir}/edicola/1/index.html"
        // The number of calls before the tap, so that the check below counts only the calls made
        // by opening the tab.
        val calls = AppRun.backend().calls().size
        // Child 1 of the bottom bar is the second tab, which is pager page 1.
        main.findViewById<BottomBarView>(R.id.bottom_bar).getChildAt(1).performClick()
        // waitFor repeats until page 1 is a WebViewFragment whose web view has loaded the unpacked
        // index.html.
        val webView = AppRun.waitFor { webView(main, 1)?.takeIf { shadowOf(it).lastLoadedUrl == index } }
        val data = setOf("/static/appnewsstand/calendar.json", "/static/appnewsstand/slider.json")
        // Exactly the calendar and slider JSON are fetched. They are compared as a set, so their
        // order does not matter.
        assertEquals(data, AppRun.backend().calls().drop(calls).toSet())
        val page = shadowOf(webView)
        // onPageFinished injects the data as a callFunction("LOAD_DATA", …) script. Its object
        // holds the calendar, the slider, and an info block with os, currentIndex and dev_type.
        page.webViewClient.onPageFinished(webView, index)
        val js = page.lastEvaluatedJavascript
        assertTrue(js, js.startsWith("(function() { window.callFunction(\"LOAD_DATA\", {\"calendar\":{\"days\":[{\"label\":\"10 dicembre\""))
        assertTrue(js, js.contains("\"slider\":{\"feed\":{\"title\":\"Edicola Premium\""))
        assertTrue(js, js.contains("\"info\":{\"os\":\"android\",\"currentIndex\":\"\",\"dev_type\":\"smartphone\"}"))

        // The loadArticle action loads its href in this same web view.
        trigger(webView, """{"action":"loadArticle","data":{"index":0,"href":"$article"}}""")
        assertEquals(article, page.lastLoadedUrl)
        val before = AppRun.backend().calls().size
        // loadNewDay fetches calendar and slider again and rebuilds the tab. The wait below
        // therefore asks for a web view other than the old one that has index.html loaded.
        trigger(webView, """{"action":"loadNewDay","data":{"href":"${base}static/appnewsstand/slider.json"}}""")
        AppRun.waitFor { webView(main, 1)?.takeIf { it !== webView && shadowOf(it).lastLoadedUrl == index } }
        assertEquals(data, AppRun.backend().calls().drop(before).toSet())
    }

    /** J10: act=menu's sections; an item opens its link in its section's tab or the browser, an empty section selects its tab; the header acts. */
    @Test
    fun sideMenuItemsSelectTheirTabOrOpenTheirLink() {
        val main = startMain()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        val menu = main.findViewById<RecyclerView>(R.id.rv_side_nav_options)
        // The icon slides the start drawer open, and settle runs the frames of its animation.
        open(main, R.id.icon_drawer)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // Only the three section headers show while collapsed. rows keeps only visible children,
        // so hidden items are not counted.
        assertEquals(listOf("Sezioni", "Premium", "Arretrati"), labels(menu))
        // Tapping a section that has items expands it, and its items appear right after its
        // header.
        click(row(menu, "Sezioni"))
        assertEquals(listOf("Sezioni", "Prima pagina", "Contatti", "Il gruppo", "Premium", "Arretrati"), labels(menu))

        // An item whose link belongs to a tab loads that link in the tab's web view and closes the
        // drawer once settle has run the slide.
        click(row(menu, "Contatti"))
        settle(main)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        val contacts = shadowOf(webView(main, 0)).lastLoadedUrl
        // The link gets a uuid param holding the device id. Only the prefix is checked, so further
        // params may follow.
        assertTrue(contacts, contacts.startsWith("${base}web/contatti.html?uuid=${DSApplication.settings.deviceId}"))
        open(main, R.id.icon_drawer)
        // An item whose link has no tab is opened outside the app, with its URL as the intent's
        // data.
        click(row(menu, "Il gruppo"))
        assertEquals("https://example.org/gruppo", nextStarted().dataString)
        open(main, R.id.icon_drawer)
        // Premium has no items, so tapping it selects its tab, page 1, which waitFor polls for.
        click(row(menu, "Premium"))
        AppRun.waitFor { main.findViewById<ViewPager2>(R.id.content_pager).currentItem.takeIf { it == 1 } }

        open(main, R.id.icon_drawer)
        // The subscribe button starts an activity whose url extra is the paywall page, marked with
        // source=APP_MENU.
        main.findViewById<View>(R.id.side_nav_subscribe_button).performClick()
        val paywall = nextStarted().getStringExtra("url")!!
        assertTrue(paywall, paywall.startsWith("${base}web/paywall.html?uuid=") && paywall.contains("&source=APP_MENU&"))
        // The login title starts the sign-in, and signIn makes it report the given account. After
        // that the header shows the profile's full name and the title is hidden.
        main.findViewById<View>(R.id.side_nav_login_title).performClick()
        signIn("menu-reader")
        AppRun.waitFor { main.findViewById<TextView>(R.id.side_nav_logged_user).text.takeIf { it == "Maria Rossi" } }
        assertEquals(View.GONE, main.findViewById<View>(R.id.side_nav_login_title).visibility)
    }

    /** J11: the profile drawer shows the user's state and the buttons for it; each button opens its deep link. */
    @Test
    fun profileDrawerShowsTheUserAndOpensEachButtonsLink() {
        val main = startMain()
        val buttons = main.findViewById<RecyclerView>(R.id.buttons_list)
        // Opens the end drawer before every tap, so each tap starts from an open drawer. It
        // returns the next queued start, or null if the button starts none.
        fun tap(label: String): Intent? {
            open(main, R.id.profile_button)
            click(row(buttons, label))
            return shadowOf(app).nextStartedActivity
        }
        open(main, R.id.profile_button)
        assertTrue(main.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.END))
        // While signed out, login is visible and logout is gone.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.button_login).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.button_logout).visibility)
        // Signed out there are five buttons. Il mio profilo and Elimina account appear only after
        // the sign-in checked below.
        assertEquals(listOf("Abbonati", "Newsletter", "Gestione memoria", "Privacy", "Info app"), labels(buttons))

        assertTrue(tap("Abbonati")!!.getStringExtra("url")!!.contains("&source=APP_PROFILO&"))
        // While signed out, the newsletter uid is the device id with "dro-" before it.
        assertEquals("${base}web/newsletter.html?uid=dro-${DSApplication.settings.deviceId}", tap("Newsletter")!!.getStringExtra("url"))
        assertEquals("memory", tap("Gestione memoria")!!.getStringExtra("content_fragment"))
        // Privacy starts no activity but shows a dialog, so the test compares the latest dialog
        // before and after the tap.
        val dialog = ShadowDialog.getLatestDialog()
        tap("Privacy")
        assertNotSame(dialog, ShadowDialog.getLatestDialog())
        assertEquals("info", tap("Info app")!!.getStringExtra("content_fragment"))

        open(main, R.id.profile_button)
        main.findViewById<View>(R.id.button_login).performClick()
        signIn("profile-reader")
        AppRun.waitFor { main.findViewById<TextView>(R.id.username_label).text.takeIf { it == "Maria Rossi" } }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.button_logout).visibility)
        assertEquals(listOf("Il mio profilo", "Abbonati", "Newsletter", "Gestione memoria", "Privacy", "Info app", "Elimina account"), labels(buttons))
        // Once signed in, the profile page gets the account's uid and a URL-encoded hmac param.
        assertEquals("${base}web/profilo.html?uid=profile-reader&hmac=GWDnWz%2BP1kA76JIfOnzFNw%3D%3D", tap("Il mio profilo")!!.getStringExtra("url"))
    }

    /**
     * Marks the onboarding as shown so the launcher goes straight to MainActivity, and calls
     * AppRun.backend() before the start.
     */
    private fun startMain(): MainActivity {
        AppRun.backend()
        PreferencesManager.setOnBoardingTutorialShown(app, true)
        AppRun.startFromLauncher()
        // Every start queued during the launch is drained here, so the first nextStarted in a test
        // returns an intent the test caused.
        return AppRun.next(MainActivity::class.java).also { while (shadowOf(app).nextStartedActivity != null) continue }
    }

    /**
     * waitFor polls until a start is queued. nextStartedActivity removes the intent it returns
     * from the queue.
     */
    private fun nextStarted(): Intent = AppRun.waitFor { shadowOf(app).nextStartedActivity }

    /** The web view of the tab at [position], once it is a WebViewFragment. */
    private fun webView(main: MainActivity, position: Int): WebView? {
        val pager = main.findViewById<ViewPager2>(R.id.content_pager)
        // ViewPager2's fragment adapter tags each page's fragment with "f" plus its item id. A
        // page that has not been created yet has no fragment, and the result is then null.
        val tab = main.supportFragmentManager.findFragmentByTag("f" + pager.adapter!!.getItemId(position))
        return (tab as? WebViewFragment)?.view?.findViewById(R.id.web_view)
    }

    /**
     * A main-frame GET with a user gesture and no headers, used for the client's override and
     * error callbacks.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf<String, String>()
    }

    /** The page's call of its JS bridge Android.trigger. */
    private fun trigger(webView: WebView, payload: String) {
        // The object registered under the name "Android". Reflection finds trigger(String) on its
        // runtime class and calls it with the payload.
        val bridge = shadowOf(webView).getJavascriptInterface("Android")
        bridge.javaClass.getMethod("trigger", String::class.java).apply { isAccessible = true }.invoke(bridge, payload)
        AppRun.waitFor { true }
    }

    /** The end of a pull on the refresh layout: it calls its listener (its animation does not run here). */
    private fun pullToRefresh(layout: SwipeRefreshLayout) =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /** A tap on a bar button that slides a drawer, then the frames of its slide. */
    private fun open(main: MainActivity, button: Int) {
        main.findViewById<View>(button).performClick()
        settle(main)
    }

    /**
     * 40 steps of 20 ms: the looper runs 800 ms of posted work and draws the decor view at each
     * step, which drives a drawer's slide.
     */
    private fun settle(main: MainActivity) {
        val view = main.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); view.draw(canvas) }
    }

    private fun click(view: View) {
        view.performClick()
        AppRun.waitFor { true }
    }

    /**
     * Only the children the RecyclerView has attached, and of those only the visible ones.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.visibility == View.VISIBLE }

    /**
     * Takes a row's label from whichever of the three text views it has: a section header, a menu
     * item or a profile button. Returns null if it has none.
     */
    private fun text(row: View) = (row.findViewById<TextView?>(R.id.side_nav_top_title) ?: row.findViewById<TextView?>(R.id.tv_nav_text)
        ?: row.findViewById<TextView?>(R.id.button_text))?.text?.toString()

    private fun labels(list: RecyclerView) = rows(list).mapNotNull { text(it) }

    /**
     * first throws if no visible row has the label, which fails the test.
     */
    private fun row(list: RecyclerView, label: String) = rows(list).first { text(it) == label }

    /** The sign-in stand-in's test hook: the screen-set on show reports this account's login. */
    private fun signIn(uid: String) = Gigya.signIn(Gson().fromJson(
        """{"uid":"$uid","profile":{"firstName":"Maria","lastName":"Rossi","email":"$uid@edicola.example"}}""", CustomAccount::class.java))
}
