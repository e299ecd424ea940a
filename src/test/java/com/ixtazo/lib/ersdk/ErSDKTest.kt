package com.ixtazo.lib.ersdk

import android.net.ConnectivityManager
import com.ixtazo.lib.ersdk.elements.EventData
import com.ixtazo.lib.ersdk.elements.EventType
import com.ixtazo.lib.ersdk.elements.bundle.Article
import com.ixtazo.lib.ersdk.elements.bundle.Bundle
import com.ixtazo.lib.ersdk.elements.bundle.Page
import com.ixtazo.lib.ersdk.elements.bundle.Publication
import com.ixtazo.lib.ersdk.elements.devicecontext.App
import com.ixtazo.lib.ersdk.elements.devicecontext.DeviceContext
import com.ixtazo.lib.ersdk.elements.userdata.UserData
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ErSDKTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The app starts its own ErSDK; one from an earlier test's app is dropped so this one is the current app's. */
    @Before
    fun fresh() = ErSDK::class.java.getDeclaredField("instance").run { isAccessible = true; set(null, null) }

    /**
     * The instance is also cleared after each test, so no SDK carries over into the next.
     */
    @After
    fun clear() = ErSDK.clearInstance()

    @Test
    fun comesUpUnderTheAppManifest() {
        val sdk = ErSDK.getInstance(app)
        // For the same app, getInstance returns the same object.
        assertSame(sdk, ErSDK.getInstance(app))
        assertFalse(sdk.isLoaded)
        // Creating the SDK registers a receiver for connectivity changes with the app.
        assertTrue(shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) })
    }

    @Test
    fun trackSendsTheBuiltElementsAsJson() {
        var sent = ""
        // runJavascript is overridden so the script is captured, not run in a page.
        val webView = object : SdkWebView(app) {
            override fun runJavascript(js: String) { sent = js }
        }
        val article = Article.Builder("art1", "1 Titolo").setPercentageInView(40).setWordCount(300).build()
        // Position 3 and the thumbnail URL must come through unchanged in the page's JSON.
        val page = Page.Builder("p1", 3, "esteri").setThumbnailURL("http://t/3.jpg").setPercentageInView(100)
            .addArticles(listOf(article)).build()
        val publication = Publication.Builder("rep_roma_01012024", "REP - Roma").setType("Main").setFormat("Replica")
            .addPage(page).build()
        val bundle = Bundle.Builder("rep_roma_01012024", Date(0), "REP - Roma", "Roma").setPublication(publication)
            .setProductName("Repubblica").build()
        val device = DeviceContext().apply { app = App().apply { appName = "Edicola" } }

        // track takes the event type, its data, two strings, the user data and the device context,
        // in that order.
        webView.track(EventType.elementInViewChanged, EventData.Builder(bundle).build(), "openArticle", "Replica",
            UserData.Builder().setType("anonymous").setUserReference("dev1").build(), device)

        assertTrue(sent.startsWith("javascript:TwipeER.track("))
        // Wrapped in brackets, the call's arguments parse as one JSON array. Index 0 is the type,
        // 1 the data, 2 and 3 the strings, 4 the user and 5 the device.
        val args = JSONArray("[" + sent.removePrefix("javascript:TwipeER.track(").removeSuffix(")") + "]")
        assertEquals("elementInViewChanged", args.getString(0))
        // Bundle, publication, page and article nest as built, and each single-element list holds
        // its element at index 0.
        val sentBundle = args.getJSONObject(1).getJSONObject("bundle")
        assertEquals("Repubblica", sentBundle.getString("productName"))
        assertEquals("Roma", sentBundle.getString("editionName"))
        val sentPublication = sentBundle.getJSONObject("publication")
        assertEquals("Main", sentPublication.getString("type"))
        assertEquals("Replica", sentPublication.getString("format"))
        val sentPage = sentPublication.getJSONArray("pages").getJSONObject(0)
        assertEquals(3, sentPage.getInt("position"))
        assertEquals("http://t/3.jpg", sentPage.getString("thumbnailURL"))
        val sentArticle = sentPage.getJSONArray("articles").getJSONObject(0)
        assertEquals("art1", sentArticle.getString("articleReference"))
        assertEquals(40, sentArticle.getInt("percentageInView"))
        assertEquals(300, sentArticle.getInt("wordCount"))
        assertEquals(listOf("openArticle", "Replica"), listOf(args.getString(2), args.getString(3)))
        assertEquals("anonymous", args.getJSONObject(4).getString("type"))
        assertEquals("dev1", args.getJSONObject(4).getString("userReference"))
        assertEquals("Edicola", args.getJSONObject(5).getJSONObject("app").getString("appName"))
    }
}
